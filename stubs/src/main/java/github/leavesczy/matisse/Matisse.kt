// Stand-in for Matisse, the media picker (io.github.leavesczy:matisse, whose versions were not
// served here): the members this app calls. The picking hands on to Android's own picker
// (ACTION_GET_CONTENT) through an activity-result contract; the image engine is Glide's.
package github.leavesczy.matisse

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContract
import com.bumptech.glide.Glide
import java.net.URLConnection

/** What may be picked: up to maxSelectable items of mediaType, less those mediaFilter ignores. */
class Matisse(
    val maxSelectable: Int,
    val imageEngine: ImageEngine,
    val mediaType: MediaType,
    val singleMediaType: Boolean,
    val mediaFilter: MediaFilter?,
)

enum class MediaType(val mimeTypes: Array<String>) {
    ImageOnly(arrayOf("image/*")), VideoOnly(arrayOf("video/*")), ImageAndVideo(arrayOf("image/*", "video/*"))
}

interface ImageEngine {
    fun loadThumbnail(context: Context, mediaResource: MediaResource, imageView: ImageView)
}

class GlideImageEngine : ImageEngine {
    override fun loadThumbnail(context: Context, mediaResource: MediaResource, imageView: ImageView) {
        Glide.with(context).load(mediaResource.uri).into(imageView)
    }
}

interface MediaFilter {
    fun ignoreMedia(mediaResource: MediaResource): Boolean
}

/** A picked item: where it is, its name and type. */
class MediaResource(val uri: Uri, val name: String, val mimeType: String) {
    val isVideo: Boolean get() = mimeType.startsWith("video/")
}

/** Starts the system picker; its answer becomes the picked items, or null when nothing was picked. */
class MatisseContract : ActivityResultContract<Matisse, List<MediaResource>?>() {
    private var context: Context? = null
    private var request: Matisse? = null

    override fun createIntent(context: Context, input: Matisse): Intent {
        this.context = context.applicationContext
        request = input
        return Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_MIME_TYPES, input.mediaType.mimeTypes)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, input.maxSelectable > 1)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): List<MediaResource>? {
        if (resultCode != Activity.RESULT_OK || intent == null) return null
        val clip = intent.clipData
        val uris = if (clip != null) (0 until clip.itemCount).map { clip.getItemAt(it).uri } else listOfNotNull(intent.data)
        val matisse = request ?: return null
        return uris.map(::resource).filter { matisse.mediaFilter?.ignoreMedia(it) != true }.take(matisse.maxSelectable)
    }

    private fun resource(uri: Uri): MediaResource {
        val resolver = context!!.contentResolver
        val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: uri.lastPathSegment.orEmpty()
        val type = resolver.getType(uri) ?: URLConnection.guessContentTypeFromName(name) ?: "application/octet-stream"
        return MediaResource(uri, name, type)
    }
}
