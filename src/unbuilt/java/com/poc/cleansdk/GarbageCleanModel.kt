/*
 * Scans storage for junk on one dedicated thread and sorts what it finds into six categories: app
 * caches and ads from database paths, loose junk, residue, APKs, and files over 10 MiB.
 * requestGarbageList rebuilds the categories, runs scanGarbage and finally posts true to
 * cleanState. clean then hands a copy of the categories to CleanSizeCalculator on that same
 * thread. The scanning and cleaning flags stop a scan from starting during a clean or another
 * scan, and stop a second clean from starting. The directory walk shares currentFolder and the
 * result lists, and reset returns all of that state to the start.
 */
package com.poc.cleansdk

import android.os.Environment
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.poc.cleansdk.util.ExternalPathsProvider
import com.poc.cleansdk.util.FileSizeUtil
import com.poc.cleansdk.boost.CleanBigFolderBean
import com.poc.cleansdk.boost.CleanSizeCalculator
import com.poc.cleansdk.boost.FileSizeComparator
import com.poc.cleansdk.boost.GarbageItemBean
import com.poc.cleansdk.boost.JunkCategory
import com.poc.cleansdk.data.AppDatabase
import java.io.File
import java.util.Collections
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.withContext

class GarbageCleanModel : ViewModel() {
    private val categories = ArrayList<JunkCategory>()

    private var cleaning = false
    /**
     * Read once at construction. Every database-relative path is prefixed with it, so a stored
     * "/a/cache" becomes externalStoragePath + "/a/cache".
     */
    private val externalStoragePath = Environment.getExternalStorageDirectory().path

    val cleanState = MutableLiveData<Boolean>()
    private val junkFiles = ArrayList<GarbageItemBean>()
    private val apkFiles = ArrayList<GarbageItemBean>()
    private val largeFiles = ArrayList<GarbageItemBean>()
    private val bigFolders = ArrayList<CleanBigFolderBean>()

    private var scanning = false

    /**
     * Moved into bigFolders whenever recordBigFolder does not record currentFolder.
     */
    private val pendingFolders = ArrayList<CleanBigFolderBean>()
    private var topLevelPath: String? = null

    private var fileComparator = FileSizeComparator()
    /**
     * The folder whose file sizes classifyFile is currently summing. scanDirectory and scanFolder
     * replace it on each descent, and recordBigFolder inspects it before it is replaced.
     */
    private var currentFolder = CleanBigFolderBean()
    /**
     * A single thread that runs both the scan body and the cleaning work.
     */
    private val garbageDispatcher = newSingleThreadContext("clean_garbage_task_thread")

    override fun onCleared() {
        garbageDispatcher.close()
    }

    fun clean(isForce: Boolean, callback: ((isSuccess: Boolean, cleanedBytes: Long) -> Unit)?) {
        // There is nothing to clean before a scan has built categories, and a clean already
        // running takes priority; both cases report (false, 0).
        if (categories.isEmpty() || cleaning) {
            callback?.invoke(false, 0L)
            return
        }
        cleaning = true
        GlobalScope.launch(Dispatchers.Main) {
            var cleanedSize: Long = 0
            withContext(garbageDispatcher) {
                // A copy of the list is passed so that reset or a new scan clearing categories
                // does not change the list being cleaned. The category objects themselves are
                // shared.
                cleanedSize = CleanSizeCalculator.cleanCategories(ArrayList(categories), isForce)
            }
            // The flag is cleared on the main thread before the callback runs, so the callback
            // itself may start another clean.
            cleaning = false
            callback?.invoke(true, cleanedSize)
        }
    }

    fun reset() {
        categories.clear()
        // false tells observers that no finished scan is available.
        cleanState.value = false
        cleaning = false
        junkFiles.clear()
        apkFiles.clear()
        largeFiles.clear()
        bigFolders.clear()
        pendingFolders.clear()
        topLevelPath = null
        fileComparator = FileSizeComparator()
        currentFolder = CleanBigFolderBean()
    }


    fun requestGarbageList() {
        if (scanning || cleaning) {
            return
        }
        // The flag is set before launching, so a second call made before the coroutine starts is
        // already rejected.
        scanning = true
        GlobalScope.launch(garbageDispatcher) {
            initCategories()
            scanGarbage()
        }
    }

    private fun initCategories() {
        // categories[i] holds JunkCategory(i), and scanGarbage fills each entry by index, so this
        // order has to match those indices.
        categories.clear()
        categories.add(JunkCategory(0))
        categories.add(JunkCategory(1))
        categories.add(JunkCategory(2))
        categories.add(JunkCategory(3))
        categories.add(JunkCategory(4))
        categories.add(JunkCategory(5))
    }

    private suspend fun scanGarbage() {
        val residueDataBeans = AppDatabase.getInstance().residueDataDao().loadResidueDataBeans()

        val appCacheDataBeans = AppDatabase.getInstance().appCacheDataDao().loadAppCacheDataBeans()

        val adDataBeans = AppDatabase.getInstance().adDataDao().loadAdDataBeans()

        val adGarbages = ArrayList<GarbageItemBean>()
        val appGarbages = ArrayList<GarbageItemBean>()

        val tempAdGarbages = ArrayList<GarbageItemBean>()
        val tempAppGarbages = ArrayList<GarbageItemBean>()

        val tempResidueGarbages = ArrayList<GarbageItemBean>()
        val residueGarbages = ArrayList<GarbageItemBean>()

        var totalAppCache: Long = 0

        // Each database path is made absolute and written back into its bean. Only entries with a
        // positive size are kept and added to the category total.
        appCacheDataBeans.forEach {
            val fullPath = externalStoragePath + it.path
            it.path = fullPath
            val size = FileSizeUtil.getFileSize(fullPath)
            if (size > 0) {
                totalAppCache += size
                val garbageItem = GarbageItemBean(
                    categories[0].type,
                    it.packageName,
                    size,
                    false,
                    fullPath
                )
                appGarbages.add(garbageItem)
                tempAppGarbages.add(garbageItem)
            }
        }

        // App caches start unchecked. Ads, loose junk and residue start checked, while APKs and
        // large files start unchecked.
        categories[0].size = totalAppCache
        categories[0].checked = false
        categories[0].items = appGarbages
        var totalAd: Long = 0
        adDataBeans.forEach {
            val fullPath = externalStoragePath + it.path
            it.path = fullPath
            val size = FileSizeUtil.getFileSize(fullPath)
            if (size > 0) {
                totalAd += size
                val garbageItem = GarbageItemBean(
                    categories[1].type,
                    it.adName,
                    size,
                    true,
                    fullPath
                )
                adGarbages.add(garbageItem)
                tempAdGarbages.add(garbageItem)
            }
        }
        categories[1].size = totalAd
        categories[1].checked = true
        categories[1].items = adGarbages

        // Walks every external root, filling junkFiles, apkFiles, largeFiles and bigFolders before
        // categories 2, 4 and 5 read them.
        scanExternalPaths()

        var totalCache: Long = 0
        residueDataBeans.forEach {
            val fullPath = externalStoragePath + it.path
            it.path = fullPath
            val size = FileSizeUtil.getFileSize(fullPath)
            if (size > 0) {
                totalCache += size
                val garbageItem = GarbageItemBean(
                    categories[3].type,
                    it.packageName,
                    size,
                    true,
                    fullPath
                )
                residueGarbages.add(garbageItem)
                tempResidueGarbages.add(garbageItem)
            }
        }
        categories[2].size = sumSizes(junkFiles)
        categories[2].items = junkFiles
        categories[2].checked = true
        categories[3].size = totalCache
        categories[3].checked = true
        categories[3].items = residueGarbages
        categories[4].size = sumSizes(apkFiles)
        categories[4].items = apkFiles
        categories[4].checked = false
        categories[5].size = sumSizes(largeFiles)
        categories[5].items = largeFiles
        categories[5].checked = false
        // scanning is cleared on the main thread, and cleanState then signals that all six
        // categories are filled.
        withContext(Dispatchers.Main) {
            scanning = false
            cleanState.postValue(true)
        }
    }

    private fun sumSizes(items: ArrayList<GarbageItemBean>): Long {
        // reduceOrNull yields null for an empty list, which becomes 0. Sizes 100 and 250 give 350.
        val total = items.indices.map {
            items[it].size
        }.reduceOrNull { acc, l ->
            acc + l
        }
        return total ?: 0L
    }

    private fun scanExternalPaths() {
        val paths = ExternalPathsProvider.getAllExternalPaths(CleanSdk.context)
        paths.forEach {
            val rootDir = File(it)
            if (rootDir.exists()) {
                scanDirectory(it, rootDir, 0)
            }
        }
    }

    private fun scanDirectory(path: String, currentDir: File, depth: Int, isFirst: Boolean = false): Boolean {
        // Stop descending after five directory levels
        if (depth >= 5) {
            return true
        }
        try {
            // A path that is not a directory or cannot be read lists as null and counts as done.
            val files = currentDir.listFiles() ?: return true
            if (depth == 1 && !isFirst && currentDir.path != topLevelPath) {
                topLevelPath = currentDir.path
            }
            // When the walk leaves currentFolder's subtree, that folder is offered to
            // recordBigFolder before a fresh one is started for currentDir.
            if (TextUtils.isEmpty(currentFolder.path).not()
                && currentDir.path.startsWith(currentFolder.path).not()
            ) {
                recordBigFolder(currentDir)
            }
            currentFolder = CleanBigFolderBean()
            currentFolder.size = 0L
            currentFolder.allocatedSize = FileSizeUtil.getDiskSize(currentDir.path)
            currentFolder.path = currentDir.path
            currentFolder.checked = true

            files.toMutableList().also {
                // Children are visited in the order fileComparator defines.
                Collections.sort(it, fileComparator)
            }.forEach {
                // Thumbnail and LOST.DIR entries are consumed by their handlers and never reach
                // scanEntry.
                if (handleThumbnails(it)) {
                    return@forEach
                }
                if (handleLostDir(it)) {
                    return@forEach
                }
                scanEntry(path, it, depth)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }

    private fun recordBigFolder(folder: File?) {
        // A folder is recorded only if its summed files exceed 10 MiB (10,485,760 bytes), the next
        // folder is not inside it, and its path has no "dcim" in any letter case. For example, a
        // 12 MiB /x/Movies is recorded when the walk reaches /x/Music.
        if (folder != null && currentFolder.size > 10 * 1024 * 1024
            && folder.path.startsWith(currentFolder.path).not()
            && (currentFolder.path.lowercase(Locale.getDefault()).contains("dcim").not())
        ) {
            bigFolders.add(currentFolder)
            currentFolder.flush()
            pendingFolders.clear()
        } else {
            bigFolders.addAll(pendingFolders)
            pendingFolders.forEach {
                it.flush()
            }
            pendingFolders.clear()
        }
    }

    private fun handleThumbnails(file: File): Boolean {
        // Only a .thumbnails entry directly under a DCIM folder matches. It is never descended
        // into, and it is listed as a large file only when it is over 10 MiB.
        if (file.path.endsWith("/DCIM/.thumbnails").not()) {
            return false
        }
        val fileSize = FileSizeUtil.getFileSize(file.path)
        if (fileSize > 10 * 1024 * 1024) {
            addLargeFile(file, fileSize)
        }
        return true
    }

    private fun handleLostDir(file: File): Boolean {
        // Any path containing LOST.DIR matches. Each existing child becomes a loose-junk item, and
        // nothing below it is scanned.
        if (file.path.contains("LOST.DIR").not()) {
            return false
        }
        file.listFiles()?.takeIf {
            it.isNotEmpty()
        }?.forEach {
            if (it.exists()) {
                addJunkFile(it)
            }
        }
        return true
    }

    private fun scanEntry(path: String, file: File, depth: Int) {
        if (file.isFile) {
            // A file over 10 MiB is listed as large and is still classified, so a 20 MiB .apk
            // appears in both the large-file and APK lists.
            if (file.length() > 10 * 1024 * 1024) {
                largeFiles.add(GarbageItemBean(5, file.name, file.length(), false, file.path))
            }
            classifyFile(file)
        } else if (file.isDirectory) {
            scanFolder(path, depth, file)
        }
    }

    private fun classifyFile(cur: File) {
        if (cur.name.lowercase(Locale.getDefault()).endsWith(".log") || cur.name.lowercase(Locale.getDefault()).endsWith(".tmp")) {
            junkFiles.add(GarbageItemBean(2, cur.name, cur.length(), false, cur.path))
        } else if (cur.name.lowercase(Locale.getDefault()).endsWith(".apk")) {
            apkFiles.add(GarbageItemBean(4, cur.name, cur.length(), false, cur.path))
        }
        // Only files under currentFolder's path add to its running size.
        if (cur.path.startsWith(currentFolder.path)) {
            currentFolder.size = currentFolder.size + cur.length()
        }
    }

    private fun scanFolder(
        path: String,
        depth: Int,
        file: File
    ) {
        // The previous folder is judged before currentFolder is replaced by this one.
        recordBigFolder(file)
        val files: Array<File>? = file.listFiles()
        currentFolder = CleanBigFolderBean()
        currentFolder.path = file.path
        currentFolder.diskSize = FileSizeUtil.getDiskSize(file.path)
        currentFolder.size = 0L
        currentFolder.checked = true
        // A folder whose listing is null is not treated as empty; it goes to scanDirectory, which
        // stops on null.
        if (files != null && files.isEmpty()) {
            addEmptyFolder(file)
        } else {
            scanDirectory(path, file, depth + 1)
        }
    }

    private fun addEmptyFolder(file: File) {
        // Empty folders are the only loose-junk items created already checked.
        junkFiles.add(GarbageItemBean(2, file.name, file.length(), true, file.path))
    }

    private fun addJunkFile(file: File) {
        junkFiles.add(GarbageItemBean(2, file.name, file.length(), false, file.path))
    }

    private fun addLargeFile(file: File, size: Long) {
        largeFiles.add(GarbageItemBean(5, file.name, size, false, file.path))
    }

    companion object
}
