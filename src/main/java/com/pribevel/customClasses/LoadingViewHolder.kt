/*
 * Holds the loading row of a RecyclerView list and, while its item reports loading, makes the
 * row's progress bar visible.
 */
package com.pribevel.customClasses

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pribevel.databinding.ItemLoadingBinding
import com.pribevel.sealedClasses.ListItem

class LoadingViewHolder(private val binding: ItemLoadingBinding) : RecyclerView.ViewHolder(binding.root){

    fun bindLoading(loadingModel: ListItem.LoadingUiModel) {
        val item = loadingModel.item
        if (item.isLoading) binding.progressBar.visibility = View.VISIBLE
        else if (item.isRetry) {

        }
    }

}
