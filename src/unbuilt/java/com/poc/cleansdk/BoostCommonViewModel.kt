/*
 * Loads boost items, drops any whose package the subclass excludes, caps the rest at a random
 * count and holds them in LiveData, which calculateSelectedSize and clearItems later read. Until
 * loadItems has set a value, calculateSelectedSize returns (0, 0).
 */
package com.poc.cleansdk

import android.content.Context
import android.util.Pair
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.poc.cleansdk.boost.BoostItem
import com.poc.cleansdk.boost.BoostItemLoader
import com.poc.cleansdk.boost.CleanSizeCalculator
import kotlin.random.Random

abstract class BoostCommonViewModel : ViewModel() {
    private val itemsLiveData = MutableLiveData<MutableList<BoostItem>>()

    fun loadItems() {
        val items = ArrayList<BoostItem>()
        BoostItemLoader.loadItems(items)
        // The cap is drawn from 3 to 10 inclusive, because nextInt excludes its upper bound of 11.
        val filteredItems = filterItems(
            items,
            getExcludedPackages(),
            Random(System.currentTimeMillis()).nextInt(3, 11)
        )
        itemsLiveData.setValue(filteredItems)
    }

    private fun filterItems(items: ArrayList<BoostItem>, excludedPackages: ArrayList<String>, maxItems: Int): MutableList<BoostItem> {
        if (items.size == 1) {
            return items
        }
        val itemIterator = items.iterator()
        while (itemIterator.hasNext()) {
            if (excludedPackages.contains(itemIterator.next().packageName)) {
                itemIterator.remove()
            }
        }
        return when {
            // subList returns a view of the first maxItems entries. For example, 15 items with 2
            // excluded and a cap of 7 leaves 7.
            items.size > maxItems -> items.subList(0, maxItems)
            else -> items
        }
    }

    fun calculateSelectedSize(context: Context): Pair<Long, Int> {
        val items = itemsLiveData.value ?: return Pair(0L, 0)

        val selectedItems = ArrayList<BoostItem>()
        for (item in items) {
            if (item.selected) {
                selectedItems.add(item)
            }
        }

        return Pair(CleanSizeCalculator.calculateSize(context, selectedItems), selectedItems.size)
    }

    abstract fun getExcludedPackages(): ArrayList<String>

    fun clearItems() {
        // Empties the held list in place without setting a new value, so observers get no new
        // emission.
        itemsLiveData.value?.clear()
    }

    companion object
}
