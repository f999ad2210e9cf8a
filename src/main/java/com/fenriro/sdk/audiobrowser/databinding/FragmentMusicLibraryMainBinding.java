/*
 * Binds the main library screen: a ConstraintLayout root containing a CoordinatorLayout, an app
 * bar with a collapsing toolbar, tabs, a ViewPager2, a ProgressBar and a search text view. Both
 * inflate overloads inflate the layout and hand it to bind. bind finds the seven children in
 * order, stops at the first one absent, and only then calls the private constructor. As a result,
 * every public field is non-null and fixed for the life of the instance.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.fenriro.sdk.audiobrowser.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

/**
 * 音乐库主界面视图绑定类
 *
 * 对应XML布局文件：fragment_music_library_main.xml
 *
 * 音乐库主界面组件：
 * - appBarLayout：应用栏布局
 * - collapsingLayout：可折叠的工具栏布局
 * - musicLibraryProgress：加载进度条
 * - musicLibraryTabs：音乐库标签页布局
 * - musicLibraryViewPager：音乐库视图分页器
 * - rootLayout：根协调布局
 * - searchButton：搜索按钮
 */
public final class FragmentMusicLibraryMainBinding implements ViewBinding {
    /**
     * This is a different view from rootLayout: it is the outer ConstraintLayout passed to bind.
     * rootLayout is a CoordinatorLayout found beneath it by ID.
     */
    @NonNull
    private final ConstraintLayout rootView; // 根布局视图

    @NonNull
    public final AppBarLayout appBarLayout; // 应用栏布局

    @NonNull
    public final CollapsingToolbarLayout collapsingLayout; // 可折叠工具栏布局

    @NonNull
    public final ProgressBar musicLibraryProgress; // 加载进度条

    @NonNull
    public final TabLayout musicLibraryTabs; // 音乐库标签页

    @NonNull
    public final ViewPager2 musicLibraryViewPager; // 音乐库视图分页器

    /**
     * Located by R.id.rootLayout under the outer root, not by taking the root itself.
     */
    @NonNull
    public final CoordinatorLayout rootLayout; // 根协调布局

    @NonNull
    public final AppCompatTextView searchButton; // 搜索按钮

    /**
     * 私有构造函数
     *
     * 由静态工厂方法调用，用于创建视图绑定实例
     *
     * @param rootView 根布局视图
     * @param appBarLayout 应用栏布局组件
     * @param collapsingLayout 可折叠工具栏布局组件
     * @param musicLibraryProgress 音乐库加载进度条组件
     * @param musicLibraryTabs 音乐库标签页组件
     * @param musicLibraryViewPager 音乐库视图分页器组件
     * @param rootLayout 根协调布局组件
     * @param searchButton 搜索按钮组件
     */
    private FragmentMusicLibraryMainBinding(@NonNull ConstraintLayout rootView, @NonNull AppBarLayout appBarLayout,
            @NonNull CollapsingToolbarLayout collapsingLayout, @NonNull ProgressBar musicLibraryProgress,
            @NonNull TabLayout musicLibraryTabs, @NonNull ViewPager2 musicLibraryViewPager,
            @NonNull CoordinatorLayout rootLayout, @NonNull AppCompatTextView searchButton) {
        this.rootView = rootView;
        this.appBarLayout = appBarLayout;
        this.collapsingLayout = collapsingLayout;
        this.musicLibraryProgress = musicLibraryProgress;
        this.musicLibraryTabs = musicLibraryTabs;
        this.musicLibraryViewPager = musicLibraryViewPager;
        this.rootLayout = rootLayout;
        this.searchButton = searchButton;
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
    public static FragmentMusicLibraryMainBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent and no attach, the tree comes back detached.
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
    public static FragmentMusicLibraryMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // 从XML布局文件创建视图层次结构
        final View root = inflater.inflate(R.layout.fragment_music_library_main, parent, false);
        // The inflate call above always uses false for attach, so root is the layout's own root
        // and not parent. Attaching it here keeps bind working on that view. A true flag with a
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
    public static FragmentMusicLibraryMainBinding bind(@NonNull View rootView) {
        // 记录当前查找的视图ID，用于生成错误消息
        int id;
        // After any break, id still names the ID that failed, and the code below turns it into the
        // error message. The lookup order decides which view is reported when several are missing.
        missingId: {
            // 查找appBarLayout视图
            id = R.id.appBarLayout;
            AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
            if (appBarLayout == null) {
                break missingId; // 如果找不到，跳转到missingId
            }

            // 查找collapsingLayout视图
            id = R.id.collapsingLayout;
            CollapsingToolbarLayout collapsingLayout = ViewBindings.findChildViewById(rootView, id);
            if (collapsingLayout == null) {
                break missingId; // 如果找不到，跳转到missingId
            }

            // 查找musicLibraryProgress视图
            id = R.id.musicLibraryProgress;
            // Typed as the platform ProgressBar, unlike the Material CircularProgressIndicator
            // used in the list bindings.
            ProgressBar musicLibraryProgress = ViewBindings.findChildViewById(rootView, id);
            if (musicLibraryProgress == null) {
                break missingId; // 如果找不到，跳转到missingId
            }

            // 查找musicLibraryTabs视图
            id = R.id.musicLibraryTabs;
            TabLayout musicLibraryTabs = ViewBindings.findChildViewById(rootView, id);
            if (musicLibraryTabs == null) {
                break missingId; // 如果找不到，跳转到missingId
            }

            // 查找musicLibraryViewPager视图
            id = R.id.musicLibraryViewPager;
            ViewPager2 musicLibraryViewPager = ViewBindings.findChildViewById(rootView, id);
            if (musicLibraryViewPager == null) {
                break missingId; // 如果找不到，跳转到missingId
            }

            // 查找rootLayout视图
            id = R.id.rootLayout;
            // findChildViewById searches beneath rootView, so the layout must contain a descendant
            // with this ID for binding to succeed.
            CoordinatorLayout rootLayout = ViewBindings.findChildViewById(rootView, id);
            if (rootLayout == null) {
                break missingId; // 如果找不到，跳转到missingId
            }

            // 查找searchButton视图
            id = R.id.searchButton;
            // This is the last lookup. An AppCompatTextView is expected here, and a view of
            // another class with this ID throws ClassCastException.
            AppCompatTextView searchButton = ViewBindings.findChildViewById(rootView, id);
            if (searchButton == null) {
                break missingId; // 如果找不到，跳转到missingId
            }

            // 创建并返回绑定实例
            return new FragmentMusicLibraryMainBinding((ConstraintLayout) rootView, appBarLayout, collapsingLayout,
                    musicLibraryProgress, musicLibraryTabs, musicLibraryViewPager, rootLayout, searchButton);
        }
        // 构造错误消息并抛出异常
        final String missingId = rootView.getResources().getResourceName(id);
        // With, for example, musicLibraryTabs absent, the message is the fixed prefix plus that
        // ID's full resource name, and the lookups after it never run.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
