/*
 * Binds the favorites layout: a ConstraintLayout root holding a RecyclerView, an empty-state Group
 * with a header and a message TextView, and a loading Group with a progress indicator and a
 * background View. Callers get an instance from either inflate overload or straight from bind.
 * bind resolves the seven children in a fixed order and only then calls the private constructor,
 * so a built instance never has a null field. All fields are final and set once, so each binding
 * stays tied to the single view tree it was built from.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.audiobrowser.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

/**
 * 收藏音乐列表视图绑定类
 *
 * 对应XML布局文件：fragment_favorite_music_library.xml
 *
 * 收藏音乐界面组件：
 * - favoritesRecycler：收藏音乐列表RecyclerView
 * - noFavoriteTracks：无收藏音乐状态容器（Group）
 * - noFavoritesHeader：无收藏音乐标题
 * - noFavoritesMessage：无收藏音乐提示信息
 * - progress：加载进度容器（Group）
 * - progressBar：加载进度指示器
 * - progressBarBackground：进度条背景
 */
public final class FragmentFavoriteMusicLibraryBinding implements ViewBinding {
    /**
     * Typed as ConstraintLayout because bind casts the given root to it. A root of any other type
     * fails there with ClassCastException.
     */
    @NonNull
    private final ConstraintLayout rootView; // 根布局视图

    @NonNull
    public final RecyclerView favoritesRecycler; // 收藏音乐列表RecyclerView

    /**
     * A ConstraintLayout Group sets the visibility of the views it references, so one call on it
     * can show or hide the whole empty-state block.
     */
    @NonNull
    public final Group noFavoriteTracks; // 无收藏音乐状态容器

    @NonNull
    public final TextView noFavoritesHeader; // 无收藏音乐标题

    @NonNull
    public final TextView noFavoritesMessage; // 无收藏音乐提示信息

    /**
     * Uses the same Group mechanism as noFavoriteTracks, here for the loading state.
     */
    @NonNull
    public final Group progress; // 加载进度容器

    @NonNull
    public final CircularProgressIndicator progressBar; // 加载进度条

    @NonNull
    public final View progressBarBackground; // 进度条背景

    /**
     * 私有构造函数
     *
     * 由静态工厂方法调用，用于创建视图绑定实例
     *
     * @param rootView 根布局视图
     * @param favoritesRecycler 收藏音乐列表组件
     * @param noFavoriteTracks 无收藏音乐状态容器
     * @param noFavoritesHeader 无收藏音乐标题组件
     * @param noFavoritesMessage 无收藏音乐提示信息组件
     * @param progress 加载进度容器
     * @param progressBar 进度条组件
     * @param progressBarBackground 进度条背景组件
     */
    private FragmentFavoriteMusicLibraryBinding(@NonNull ConstraintLayout rootView,
            @NonNull RecyclerView favoritesRecycler, @NonNull Group noFavoriteTracks,
            @NonNull TextView noFavoritesHeader, @NonNull TextView noFavoritesMessage, @NonNull Group progress,
            @NonNull CircularProgressIndicator progressBar, @NonNull View progressBarBackground) {
        this.rootView = rootView;
        this.favoritesRecycler = favoritesRecycler;
        this.noFavoriteTracks = noFavoriteTracks;
        this.noFavoritesHeader = noFavoritesHeader;
        this.noFavoritesMessage = noFavoritesMessage;
        this.progress = progress;
        this.progressBar = progressBar;
        this.progressBarBackground = progressBarBackground;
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
    public static FragmentFavoriteMusicLibraryBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attach, so the result is a detached view tree.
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
    public static FragmentFavoriteMusicLibraryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // 从XML布局文件创建视图层次结构
        final View root = inflater.inflate(R.layout.fragment_favorite_music_library, parent, false);
        // Inflation above always passes false for attach, so root is the layout's own view and not
        // the parent. Adding it to parent here gives the same attachment while bind still receives
        // the right view. Calling with attachToParent true and a null parent throws
        // NullPointerException here.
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
    public static FragmentFavoriteMusicLibraryBinding bind(@NonNull View rootView) {
        // 记录当前查找的视图ID，用于生成错误消息
        int id;
        // The labelled block lets each failed lookup jump straight to the error code below, with
        // id still holding the ID that was being looked up. When all seven views are present, the
        // block returns and the throw is never reached.
        missingId: {
            // 查找favoritesRecycler视图
            id = R.id.favoritesRecycler;
            RecyclerView favoritesRecycler = ViewBindings.findChildViewById(rootView, id);
            if (favoritesRecycler == null) {
                break missingId; // 如果找不到，跳转到missingId
            }

            // 查找noFavoriteTracks视图
            id = R.id.noFavoriteTracks;
            // findChildViewById infers its return type from this variable. A view with this ID but
            // another class therefore fails with ClassCastException, not with the missing-view
            // error.
            Group noFavoriteTracks = ViewBindings.findChildViewById(rootView, id);
            if (noFavoriteTracks == null) {
                break missingId; // 如果找不到，跳转到missingId
            }

            // 查找noFavoritesHeader视图
            id = R.id.noFavoritesHeader;
            TextView noFavoritesHeader = ViewBindings.findChildViewById(rootView, id);
            if (noFavoritesHeader == null) {
                break missingId; // 如果找不到，跳转到missingId
            }

            // 查找noFavoritesMessage视图
            id = R.id.noFavoritesMessage;
            TextView noFavoritesMessage = ViewBindings.findChildViewById(rootView, id);
            if (noFavoritesMessage == null) {
                break missingId; // 如果找不到，跳转到missingId
            }

            // 查找progress视图
            id = R.id.progress;
            Group progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId; // 如果找不到，跳转到missingId
            }

            // 查找progressBar视图
            id = R.id.progressBar;
            CircularProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId; // 如果找不到，跳转到missingId
            }

            // 查找progressBarBackground视图
            id = R.id.progressBarBackground;
            // Checked last, so if this view and an earlier one are both absent, the error names
            // the earlier one.
            View progressBarBackground = ViewBindings.findChildViewById(rootView, id);
            if (progressBarBackground == null) {
                break missingId; // 如果找不到，跳转到missingId
            }

            // 创建并返回绑定实例
            return new FragmentFavoriteMusicLibraryBinding((ConstraintLayout) rootView, favoritesRecycler,
                    noFavoriteTracks, noFavoritesHeader, noFavoritesMessage, progress, progressBar,
                    progressBarBackground);
        }
        // 构造错误消息并抛出异常
        final String missingId = rootView.getResources().getResourceName(id);
        // Only the first missing ID reaches the message. For example, with noFavoritesHeader
        // absent, the text is the fixed prefix followed by that ID's full resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
