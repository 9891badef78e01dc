package com.melrenia.des.base;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.melrenia.des.utils.MessageEvent;
import com.melrenia.des.widget.dialog.BaseDialog;
import mvp.MvpLoadingView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A full screen with a presenter: subclasses give the layout and the window's look, bind the layout
 * (bindView) and fill the screen (initView, initListener, initData); app events reach onMessageEvent,
 * back reaches onBackIntercept first.
 */
public abstract class WanActivity<P extends BasePresenter<?>> extends AppCompatActivity implements MvpLoadingView {
    private P presenter;
    private BaseDialog loading;

    public abstract int getLayoutId();

    public abstract P createPresenter();

    public boolean isFullScreen() { return false; }

    public boolean isStatusBarTransparent() { return false; }

    public boolean isImmersiveEnabled() { return false; }

    public int getStatusBarColorRes() { return 0; }

    public void bindView(@NonNull View view) {}

    public void initView() {}

    public void initListener() {}

    public void initData() {}

    /** True when the screen has handled back itself. */
    public boolean onBackIntercept() { return false; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFullScreen()) getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (isStatusBarTransparent() || isImmersiveEnabled()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else if (getStatusBarColorRes() != 0) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, getStatusBarColorRes()));
        }
        View content = getLayoutInflater().inflate(getLayoutId(), null);
        setContentView(content);
        bindView(content);
        presenter = createPresenter();
        EventBus.getDefault().register(this);
        initView();
        initListener();
        initData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (presenter != null) presenter.detachView();
        super.onDestroy();
    }

    public P getPresenter() { return presenter; }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(@NonNull MessageEvent event) {}

    /** The screen's own back button: as the system's back. */
    public void onBackClick() { onBackPressed(); }

    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        if (!onBackIntercept()) super.onBackPressed();
    }

    @Override
    public void showLoading() {
        if (loading != null || getSupportFragmentManager().isStateSaved()) return;
        loading = new BaseDialog();
        loading.show(getSupportFragmentManager());
    }

    @Override
    public void showLoading(@NonNull String msg) { showLoading(); }

    @Override
    public void hideLoading() {
        if (loading != null) loading.dismissAllowingStateLoss();
        loading = null;
    }

    @Override
    public void showMessage(@NonNull String msg) { showToast(msg); }

    @Override
    public void showToast(@NonNull String msg) {
        if (!msg.isEmpty()) android.widget.Toast.makeText(this, msg, android.widget.Toast.LENGTH_SHORT).show();
    }

    @Override public void showContent() {}
    @Override public void onFinish() {}
    @Override public void onRequestStart() {}
    @Override public void onRequestFinish() {}
}
