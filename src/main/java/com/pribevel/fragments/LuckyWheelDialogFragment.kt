/*
 * Shows a cancelable dialog sized to match its parent in both dimensions, holding a spinning
 * wheel. setupViews loads four drawable ids into the wheel, links the arrow image as its pointer,
 * and wires the spin button to start a spin. The wheel reports the chosen item through
 * onItemSelected.
 */
package com.pribevel.fragments

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import com.pribevel.databinding.DialogFragmentWheelBinding
import com.pribevel.dialogs.BaseDialogFragment
import com.pribevel.findthedifference.R

class LuckyWheelDialogFragment: BaseDialogFragment<DialogFragmentWheelBinding>() {

    /**
     * MATCH_PARENT for both width and height, while isFullScreen separately returns false.
     */
    override fun getDialogSize(): Pair<Int, Int> {
        return Pair(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }

    override fun createBindingInflater(): (LayoutInflater, ViewGroup?, Boolean) -> DialogFragmentWheelBinding {
        return DialogFragmentWheelBinding::inflate
    }

    override fun getThemeResId(): Int {
        return R.style.BaseDialogTheme
    }

    override fun isFullScreen(): Boolean {
        return false
    }

    override fun isCancelableDialog(): Boolean {
        return true
    }

    override fun onRestoreState(savedInstanceState: Bundle?) {}

    override fun subscribeToViewModel() {}

    override fun onViewDestroyed() {}

    override fun setupViews() {
        // Despite the name, the list holds drawable resource ids rather than Bitmap objects, and
        // all four entries are the same drawable.
        val listOfBitmap = mutableListOf<Int>()
        listOfBitmap.add(R.drawable.delete)
        listOfBitmap.add(R.drawable.delete)
        listOfBitmap.add(R.drawable.delete)
        listOfBitmap.add(R.drawable.delete)
        binding.luckyWheel.setArrowPointer(binding.ivArrow)
        binding.luckyWheel.setBitmapsId(listOfBitmap)
        // The wheel hands back a Bitmap, not the resource id it was given.
        binding.luckyWheel.setOnItemSelectListener { bitmap -> onItemSelected(bitmap) }
        binding.btnSpin.setOnClickListener { spinWheel() }
    }

    private fun onItemSelected(bitmap: Bitmap) {
        // The selected item is not handled.
    }

    private fun spinWheel() {
        binding.luckyWheel.spin()
    }

}
