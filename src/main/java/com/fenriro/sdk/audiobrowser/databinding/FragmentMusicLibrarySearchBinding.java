/*
 * Binds the search layout: a ConstraintLayout root holding a custom search view, a results
 * RecyclerView, a ProgressBar, and a no-matches block made of a Group, an image and a text view.
 * Both inflate overloads end in bind. bind looks up the six children in order, throws on the first
 * one missing, and otherwise builds the instance. Fields are final and non-null, so callers can
 * use them directly once they hold a binding.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.audiobrowser.R;
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.widget.MusicLibrarySearchView;

/**
 * 音乐库搜索界面视图绑定类
 *
 * 对应XML布局文件：fragment_music_library_search.xml
 *
 * 搜索界面组件：
 * - noMatchesText：无匹配结果文本
 * - noMatchesView：无匹配结果状态容器（Group）
 * - searchNoMatches：无匹配结果图标
 * - searchProgress：搜索进度指示器
 * - searchRecycler：搜索结果列表RecyclerView
 * - searchView：搜索输入框
 */
public final class FragmentMusicLibrarySearchBinding implements ViewBinding {
    /**
     * Returned by getRoot. It is the view passed to bind, cast to ConstraintLayout, so a root of
     * another type fails with ClassCastException.
     */
    @NonNull
    private final ConstraintLayout rootView; // 根布局视图

    @NonNull
    public final AppCompatTextView noMatchesText; // 无匹配结果文本

    /**
     * A ConstraintLayout Group sets the visibility of all the views it references, so the
     * no-matches state can be switched through this one field.
     */
    @NonNull
    public final Group noMatchesView; // 无匹配结果状态容器

    @NonNull
    public final AppCompatImageView searchNoMatches; // 无匹配结果图标

    @NonNull
    public final ProgressBar searchProgress; // 搜索进度指示器

    @NonNull
    public final RecyclerView searchRecycler; // 搜索结果列表

    /**
     * The class is MusicLibrarySearchView from this module's widget package. bind's lookup needs
     * the inflated view with this ID to be that class or a subclass.
     */
    @NonNull
    public final MusicLibrarySearchView searchView; // 搜索输入框

    /**
     * 私有构造函数
     *
     * 由静态工厂方法调用，用于创建视图绑定实例
     *
     * @param rootView 根布局视图
     * @param noMatchesText 无匹配结果文本组件
     * @param noMatchesView 无匹配结果状态容器
     * @param searchNoMatches 无匹配结果图标组件
     * @param searchProgress 搜索进度指示器组件
     * @param searchRecycler 搜索结果列表组件
     * @param searchView 搜索输入框组件
     */
    private FragmentMusicLibrarySearchBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatTextView noMatchesText, @NonNull Group noMatchesView,
            @NonNull AppCompatImageView searchNoMatches, @NonNull ProgressBar searchProgress,
            @NonNull RecyclerView searchRecycler, @NonNull MusicLibrarySearchView searchView) {
        this.rootView = rootView;
        this.noMatchesText = noMatchesText;
        this.noMatchesView = noMatchesView;
        this.searchNoMatches = searchNoMatches;
        this.searchProgress = searchProgress;
        this.searchRecycler = searchRecycler;
        this.searchView = searchView;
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
    public static FragmentMusicLibrarySearchBinding inflate(@NonNull LayoutInflater inflater) {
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
    public static FragmentMusicLibrarySearchBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // 从XML布局文件创建视图层次结构
        final View root = inflater.inflate(R.layout.fragment_music_library_search, parent, false);
        // The inflate call above always passes false for attach, so root is the layout's own root
        // rather than parent. Attaching it here keeps bind working on that root. A true flag with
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
    public static FragmentMusicLibrarySearchBinding bind(@NonNull View rootView) {
        // 记录当前查找的视图ID，用于生成错误消息
        int id;
        // Each break leaves id on the ID that failed, which the code after the block reports. When
        // all six views are found, the block returns and nothing after it runs.
        missingId: {
            // 查找noMatchesText视图
            id = R.id.noMatchesText;
            AppCompatTextView noMatchesText = ViewBindings.findChildViewById(rootView, id);
            if (noMatchesText == null) {
                break missingId; // 如果找不到，跳转到missingId
            }

            // 查找noMatchesView视图
            id = R.id.noMatchesView;
            Group noMatchesView = ViewBindings.findChildViewById(rootView, id);
            if (noMatchesView == null) {
                break missingId; // 如果找不到，跳转到missingId
            }

            // 查找searchNoMatches视图
            id = R.id.searchNoMatches;
            AppCompatImageView searchNoMatches = ViewBindings.findChildViewById(rootView, id);
            if (searchNoMatches == null) {
                break missingId; // 如果找不到，跳转到missingId
            }

            // 查找searchProgress视图
            id = R.id.searchProgress;
            ProgressBar searchProgress = ViewBindings.findChildViewById(rootView, id);
            if (searchProgress == null) {
                break missingId; // 如果找不到，跳转到missingId
            }

            // 查找searchRecycler视图
            id = R.id.searchRecycler;
            RecyclerView searchRecycler = ViewBindings.findChildViewById(rootView, id);
            if (searchRecycler == null) {
                break missingId; // 如果找不到，跳转到missingId
            }

            // 查找searchView视图
            id = R.id.searchView;
            // findChildViewById takes its type from this variable, so a view with this ID that is
            // not a MusicLibrarySearchView throws ClassCastException instead of the missing-view
            // error.
            MusicLibrarySearchView searchView = ViewBindings.findChildViewById(rootView, id);
            if (searchView == null) {
                break missingId; // 如果找不到，跳转到missingId
            }

            // 创建并返回绑定实例
            return new FragmentMusicLibrarySearchBinding((ConstraintLayout) rootView, noMatchesText, noMatchesView,
                    searchNoMatches, searchProgress, searchRecycler, searchView);
        }
        // 构造错误消息并抛出异常
        final String missingId = rootView.getResources().getResourceName(id);
        // Only the first missing view is named. For example, with searchProgress absent, the
        // message is the fixed prefix plus that ID's full resource name, and searchRecycler and
        // searchView are never looked up.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
