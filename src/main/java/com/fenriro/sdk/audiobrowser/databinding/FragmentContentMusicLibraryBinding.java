/*
 * Wraps the inflated content list layout, whose root is a ConstraintLayout holding a RecyclerView
 * and a CircularProgressIndicator, and exposes those two children as final fields. Both inflate
 * overloads inflate the layout and then pass the result to bind. bind looks each child up by ID
 * and stops at the first one that is absent. It is the only caller of the private constructor, so
 * every instance holds non-null references to all three views.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.audiobrowser.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

/**
 * 内容音乐列表视图绑定类
 *
 * 对应XML布局文件：fragment_content_music_library.xml
 *
 * 界面组件：
 * - contentRecycler：内容列表RecyclerView
 * - progressBar：加载进度指示器
 */
public final class FragmentContentMusicLibraryBinding implements ViewBinding {
    /**
     * Kept private and reached only through getRoot. It is the same view object passed to bind,
     * cast to ConstraintLayout there.
     */
    @NonNull
    private final ConstraintLayout rootView; // 根布局视图

    @NonNull
    public final RecyclerView contentRecycler; // 内容列表RecyclerView

    @NonNull
    public final CircularProgressIndicator progressBar; // 加载进度条

    /**
     * 私有构造函数
     *
     * 由静态工厂方法调用，用于创建视图绑定实例
     *
     * @param rootView 根布局视图
     * @param contentRecycler 内容列表组件
     * @param progressBar 进度条组件
     */
    private FragmentContentMusicLibraryBinding(@NonNull ConstraintLayout rootView,
            @NonNull RecyclerView contentRecycler, @NonNull CircularProgressIndicator progressBar) {
        this.rootView = rootView;
        this.contentRecycler = contentRecycler;
        this.progressBar = progressBar;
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
    public static FragmentContentMusicLibraryBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the inflated root gets no layout params from a parent and is never
        // attached to anything.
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
    public static FragmentContentMusicLibraryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // 从XML布局文件创建视图层次结构
        final View root = inflater.inflate(R.layout.fragment_content_music_library, parent, false);
        // The inflater above always gets false for attach, so it returns the layout's own root
        // rather than the parent. Attaching it by hand here still lets bind work on that root. A
        // true flag with a null parent throws NullPointerException at addView.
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
    public static FragmentContentMusicLibraryBinding bind(@NonNull View rootView) {
        // 记录当前查找的视图ID，用于生成错误消息
        int id;
        // id always holds the last ID tried, so after a break it names the first missing view. For
        // example, if contentRecycler is found but progressBar is not, id is R.id.progressBar when
        // the throw runs.
        missingId: {
            // 查找contentRecycler视图
            id = R.id.contentRecycler;
            RecyclerView contentRecycler = ViewBindings.findChildViewById(rootView, id);
            if (contentRecycler == null) {
                break missingId; // 如果找不到，跳转到missingId
            }

            // 查找progressBar视图
            id = R.id.progressBar;
            CircularProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId; // 如果找不到，跳转到missingId
            }

            // 创建并返回绑定实例
            return new FragmentContentMusicLibraryBinding((ConstraintLayout) rootView, contentRecycler, progressBar);
        }
        // 构造错误消息并抛出异常
        final String missingId = rootView.getResources().getResourceName(id);
        // getResourceName turns the int ID back into its full package:type/entry name, so the
        // message shows a readable name rather than a number.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
