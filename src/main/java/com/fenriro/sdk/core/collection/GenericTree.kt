package com.fenriro.sdk.core.collection

/**
 * Tree implementation, used to represent a graph by parent-child links
 *
 * @param root Tree root node
 */
class GenericTree<T>(val root: Node<T>) {

    /**
     * Set of nodes or Node, representing the tree graph
     */
    data class Node<T>(val data: T) {
        /**
         * parent and children are outside the constructor, so equals and hashCode compare only
         * data. Nodes with equal data are equal whatever their children are.
         */
        private var parent: Node<T>? = null
        var children: List<Node<T>> = emptyList()
            private set

        /**
         * Add new child node
         *
         * @param child New child node
         */
        fun addChild(child: Node<T>) {
            child.parent = this
            // Assigns a new list, so a children list read earlier is not changed by later
            // additions.
            children += child
        }
    }

    /**
     * Find node, containing passed data in whole tree graph
     *
     * @param dataToFind Data which should be found
     * @return Node, containing passed data, or null if this node is not found
     */
    fun find(dataToFind: T): Node<T>? = findInternal(root, dataToFind)

    /**
     * Depth-first pre-order search: a node is checked before its children. With duplicate data,
     * the first match in that order is returned.
     */
    private fun findInternal(currentNode: Node<T>, searchData: T): Node<T>? = when {
        currentNode.data == searchData -> currentNode
        currentNode.children.isNotEmpty() -> {
            // stops at the first child subtree containing the data
            var result: Node<T>? = null
            var childIndex = 0
            while (result == null && childIndex < currentNode.children.size) {
                result = findInternal(currentNode.children[childIndex], searchData)
                childIndex++
            }
            result
        }
        else -> null
    }
}
