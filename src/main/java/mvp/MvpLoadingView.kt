package mvp

/** A view that shows a loading state and messages while its presenter works. */
interface MvpLoadingView {
    fun showLoading() {}
    fun showLoading(msg: String) = showLoading()
    fun hideLoading() {}
    fun showContent() {}
    fun showMessage(msg: String) {}
    fun showToast(msg: String) = showMessage(msg)
    fun onFinish() {}
    fun onRequestStart() {}
    fun onRequestFinish() {}
}
