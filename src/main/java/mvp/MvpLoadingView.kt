package mvp

/** A view that shows a loading state and messages while its presenter works. */
interface MvpLoadingView {
    fun showLoading() {}
    fun hideLoading() {}
    fun showMessage(msg: String) {}
}
