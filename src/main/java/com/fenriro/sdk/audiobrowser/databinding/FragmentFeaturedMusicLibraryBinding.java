/*
 * Binds the featured list layout: a ConstraintLayout root holding a RecyclerView and a loading
 * block made of a Group, a progress indicator and a background View. Both inflate overloads end in
 * bind. bind checks the four children in order and builds an instance only when all of them are
 * found, so callers can use every field without null checks.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
 * 精选音乐列表视图绑定类
 *
 * 对应XML布局文件：fragment_featured_music_library.xml
 *
 * 精选音乐界面组件：
 * - featuredRecycler：精选音乐列表RecyclerView
 * - progress：加载进度容器（Group）
 * - progressBar：加载进度指示器
 * - progressBarBackground：进度条背景
 */
public final class FragmentFeaturedMusicLibraryBinding implements ViewBinding {
    /**
     * Holds the view handed to bind, cast to ConstraintLayout. A root of another type makes bind
     * throw ClassCastException before any instance exists.
     */
    @NonNull
    private final ConstraintLayout rootView; // 根布局视图

    @NonNull
    public final RecyclerView featuredRecycler; // 精选音乐列表RecyclerView

    /**
     * A ConstraintLayout Group changes the visibility of all its referenced views together, which
     * lets the loading block be toggled with one call.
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
     * @param featuredRecycler 精选音乐列表组件
     * @param progress 加载进度容器
     * @param progressBar 进度条组件
     * @param progressBarBackground 进度条背景组件
     */
    private FragmentFeaturedMusicLibraryBinding(@NonNull ConstraintLayout rootView,
            @NonNull RecyclerView featuredRecycler, @NonNull Group progress,
            @NonNull CircularProgressIndicator progressBar, @NonNull View progressBarBackground) {
        this.rootView = rootView;
        this.featuredRecycler = featuredRecycler;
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
    public static FragmentFeaturedMusicLibraryBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent and no attach, the returned tree is detached, and its root has no layout
        // params taken from a parent.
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
    public static FragmentFeaturedMusicLibraryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // 从XML布局文件创建视图层次结构
        final View root = inflater.inflate(R.layout.fragment_featured_music_library, parent, false);
        // attach is always false in the inflate call above, so root is the layout's own root view
        // and not parent. Attaching it here keeps what bind receives correct. Passing true with a
        // null parent throws NullPointerException at addView.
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
    public static FragmentFeaturedMusicLibraryBinding bind(@NonNull View rootView) {
        // 记录当前查找的视图ID，用于生成错误消息
        int id;
        // Each failed lookup breaks out with id still set to the ID that failed. This lets the
        // code after the block report exactly which view is missing. A full set of views returns
        // from inside the block.
        missingId: {
            // 查找featuredRecycler视图
            id = R.id.featuredRecycler;
            // findChildViewById takes its type from this variable, so a view with this ID but of
            // another class throws ClassCastException rather than the missing-view error.
            RecyclerView featuredRecycler = ViewBindings.findChildViewById(rootView, id);
            if (featuredRecycler == null) {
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
            View progressBarBackground = ViewBindings.findChildViewById(rootView, id);
            if (progressBarBackground == null) {
                break missingId; // 如果找不到，跳转到missingId
            }

            // 创建并返回绑定实例
            return new FragmentFeaturedMusicLibraryBinding((ConstraintLayout) rootView, featuredRecycler, progress,
                    progressBar, progressBarBackground);
        }
        // 构造错误消息并抛出异常
        final String missingId = rootView.getResources().getResourceName(id);
        // The message names only the first missing view. With progress absent, for example, it is
        // the fixed prefix plus the full resource name of R.id.progress, and the later IDs are
        // never checked.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
