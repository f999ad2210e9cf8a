/*
 * Binds the bottom sheet layout: a ConstraintLayout root with a FrameLayout container, a close
 * image, a header, a no-connection block (background, Group, header, message and retry button) and
 * a plain View anchor. Either inflate overload inflates the layout and calls bind. bind finds all
 * nine children in a fixed order, throws on the first one absent, and otherwise calls the private
 * constructor. Every field is final and non-null once an instance exists, and each instance stays
 * tied to one view tree.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.audiobrowser.R;

/**
 * 音乐库底部弹窗视图绑定类
 *
 * 对应XML布局文件：fragment_music_library_bottom_sheet.xml
 *
 * 底部弹窗界面组件：
 * - fragmentContainer：Fragment容器，用于显示子Fragment
 * - musicLibraryCloseView：关闭按钮
 * - musicLibraryHeader：音乐库标题
 * - noConnectionBackground：无网络连接背景
 * - noConnectionGroup：无网络连接状态组
 * - noConnectionHeader：无网络连接标题
 * - noConnectionMessage：无网络连接提示信息
 * - snackbarAnchor：Snackbar锚点
 * - tryAgain：重试按钮
 */
public final class FragmentMusicLibraryBottomSheetBinding implements ViewBinding {
    /**
     * Reached through getRoot. It is the view passed to bind, cast to ConstraintLayout, so a root
     * of any other type fails with ClassCastException.
     */
    @NonNull
    private final ConstraintLayout rootView; // 根布局视图

    /**
     * Looked up under the XML ID fragment_container. The field name is the camelCase form of that
     * snake_case ID, as it is for the other snake_case IDs here.
     */
    @NonNull
    public final FrameLayout fragmentContainer; // Fragment容器

    @NonNull
    public final AppCompatImageView musicLibraryCloseView; // 关闭按钮

    @NonNull
    public final TextView musicLibraryHeader; // 音乐库标题

    /**
     * Held as a plain View, so only View methods are available on it without a cast.
     */
    @NonNull
    public final View noConnectionBackground; // 无网络连接背景

    /**
     * A ConstraintLayout Group sets the visibility of the views it references, so the
     * no-connection block can be shown or hidden through this one field.
     */
    @NonNull
    public final Group noConnectionGroup; // 无网络连接状态组

    @NonNull
    public final TextView noConnectionHeader; // 无网络连接标题

    @NonNull
    public final TextView noConnectionMessage; // 无网络连接提示信息

    @NonNull
    public final View snackbarAnchor; // Snackbar锚点

    /**
     * Looked up under try_again and typed as AppCompatButton. A view with that ID but of another
     * class makes bind throw ClassCastException.
     */
    @NonNull
    public final AppCompatButton tryAgain; // 重试按钮

    /**
     * 私有构造函数
     *
     * 由静态工厂方法调用，用于创建视图绑定实例
     *
     * @param rootView 根布局视图
     * @param fragmentContainer Fragment容器组件
     * @param musicLibraryCloseView 关闭按钮组件
     * @param musicLibraryHeader 音乐库标题组件
     * @param noConnectionBackground 无网络连接背景组件
     * @param noConnectionGroup 无网络连接状态组
     * @param noConnectionHeader 无网络连接标题组件
     * @param noConnectionMessage 无网络连接消息组件
     * @param snackbarAnchor Snackbar锚点组件
     * @param tryAgain 重试按钮组件
     */
    private FragmentMusicLibraryBottomSheetBinding(@NonNull ConstraintLayout rootView,
            @NonNull FrameLayout fragmentContainer, @NonNull AppCompatImageView musicLibraryCloseView,
            @NonNull TextView musicLibraryHeader, @NonNull View noConnectionBackground,
            @NonNull Group noConnectionGroup, @NonNull TextView noConnectionHeader,
            @NonNull TextView noConnectionMessage, @NonNull View snackbarAnchor, @NonNull AppCompatButton tryAgain) {
        this.rootView = rootView;
        this.fragmentContainer = fragmentContainer;
        this.musicLibraryCloseView = musicLibraryCloseView;
        this.musicLibraryHeader = musicLibraryHeader;
        this.noConnectionBackground = noConnectionBackground;
        this.noConnectionGroup = noConnectionGroup;
        this.noConnectionHeader = noConnectionHeader;
        this.noConnectionMessage = noConnectionMessage;
        this.snackbarAnchor = snackbarAnchor;
        this.tryAgain = tryAgain;
    }

    /**
     * 获取根布局视图
     *
     * @return 根布局视图（ConstraintLayout类型）
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * 从布局资源创建视图绑定实例
     *
     * @param inflater 布局膨胀器，用于将XML布局转换为View对象
     * @return 新创建的视图绑定实例
     */
    @NonNull
    public static FragmentMusicLibraryBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attach, so the returned tree is detached.
        return inflate(inflater, null, false);
    }

    /**
     * 从布局资源创建视图绑定实例（带父视图和附加标志）
     *
     * @param inflater 布局膨胀器
     * @param parent 父视图，用于确定布局参数
     * @param attachToParent 是否将创建的视图附加到父视图上
     * @return 新创建的视图绑定实例
     */
    @NonNull
    public static FragmentMusicLibraryBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // 从XML布局文件创建视图层次结构
        final View root = inflater.inflate(R.layout.fragment_music_library_bottom_sheet, parent, false);
        // The inflate call above always passes false for attach, so root is the layout's own root
        // and not parent. Attaching here by hand keeps bind working on that root. A true flag with
        // a null parent throws NullPointerException at addView.
        if (attachToParent) {
            parent.addView(root); // 如果需要，将视图附加到父视图上
        }
        return bind(root); // 绑定视图并返回绑定实例
    }

    /**
     * 绑定现有的视图层次结构
     *
     * 将已存在的View对象绑定为ViewBinding实例
     * 同时验证所有必需的视图是否存在
     *
     * @param rootView 根布局视图
     * @return 新创建的视图绑定实例
     * @throws NullPointerException 当必需的视图不存在时抛出
     */
    @NonNull
    public static FragmentMusicLibraryBottomSheetBinding bind(@NonNull View rootView) {
        // 记录当前查找的视图ID，用于生成错误消息
        int id;
        // id holds the ID of the lookup in progress, so a break leaves it naming the first missing
        // view for the error message below. The order of the nine lookups decides which ID is
        // reported when several are absent.
        missingId: {
            // 查找fragmentContainer视图
            id = R.id.fragment_container;
            FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
            if (fragmentContainer == null) {
                break missingId; // 如果找不到，跳转到missingId
            }

            // 查找musicLibraryCloseView视图
            id = R.id.musicLibraryCloseView;
            AppCompatImageView musicLibraryCloseView = ViewBindings.findChildViewById(rootView, id);
            if (musicLibraryCloseView == null) {
                break missingId; // 如果找不到，跳转到missingId
            }

            // 查找musicLibraryHeader视图
            id = R.id.musicLibraryHeader;
            TextView musicLibraryHeader = ViewBindings.findChildViewById(rootView, id);
            if (musicLibraryHeader == null) {
                break missingId; // 如果找不到，跳转到missingId
            }

            // 查找noConnectionBackground视图
            id = R.id.no_connection_background;
            // The IDs from here through try_again are snake_case, while musicLibraryCloseView,
            // musicLibraryHeader and snackbarAnchor are camelCase. Each lookup must use the exact
            // resource name.
            View noConnectionBackground = ViewBindings.findChildViewById(rootView, id);
            if (noConnectionBackground == null) {
                break missingId; // 如果找不到，跳转到missingId
            }

            // 查找noConnectionGroup视图
            id = R.id.no_connection_group;
            Group noConnectionGroup = ViewBindings.findChildViewById(rootView, id);
            if (noConnectionGroup == null) {
                break missingId; // 如果找不到，跳转到missingId
            }

            // 查找noConnectionHeader视图
            id = R.id.no_connection_header;
            TextView noConnectionHeader = ViewBindings.findChildViewById(rootView, id);
            if (noConnectionHeader == null) {
                break missingId; // 如果找不到，跳转到missingId
            }

            // 查找noConnectionMessage视图
            id = R.id.no_connection_message;
            TextView noConnectionMessage = ViewBindings.findChildViewById(rootView, id);
            if (noConnectionMessage == null) {
                break missingId; // 如果找不到，跳转到missingId
            }

            // 查找snackbarAnchor视图
            id = R.id.snackbarAnchor;
            View snackbarAnchor = ViewBindings.findChildViewById(rootView, id);
            if (snackbarAnchor == null) {
                break missingId; // 如果找不到，跳转到missingId
            }

            // 查找tryAgain视图
            id = R.id.try_again;
            // This is the last of the nine lookups. Reaching the return below requires all nine
            // views to be present.
            AppCompatButton tryAgain = ViewBindings.findChildViewById(rootView, id);
            if (tryAgain == null) {
                break missingId; // 如果找不到，跳转到missingId
            }

            // 创建并返回绑定实例
            return new FragmentMusicLibraryBottomSheetBinding((ConstraintLayout) rootView, fragmentContainer,
                    musicLibraryCloseView, musicLibraryHeader, noConnectionBackground, noConnectionGroup,
                    noConnectionHeader, noConnectionMessage, snackbarAnchor, tryAgain);
        }
        // 构造错误消息并抛出异常
        final String missingId = rootView.getResources().getResourceName(id);
        // Only the first missing ID is reported. For example, with no_connection_header absent,
        // the message is the fixed prefix plus that ID's full resource name, and the later views
        // are not checked.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
