/*
 * Shows a row of help actions: a hints card, a video card, and share buttons for Instagram,
 * WhatsApp and LINE. The layout is inflated and attached when the view is built, but nothing
 * responds until bind runs. bind stores the callback and picks which social buttons to show: LINE
 * for Japanese or WhatsApp for any other language, each only if that app is installed, plus
 * Instagram if installed. It then routes each click to the matching ViewCallback method.
 */
package com.pribevel.customViews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.pribevel.databinding.HelpsLayoutBinding
import com.pribevel.enums.EDbType
import com.pribevel.enums.ESocialNetwork
import com.pribevel.utils.AppUtils
import com.pribevel.utils.extensions.click

class HelpsLayout@JvmOverloads constructor(context: Context, attr: AttributeSet) :
    ConstraintLayout(context, attr) {

    private val binding = HelpsLayoutBinding.inflate(LayoutInflater.from(context))
    /**
     * Set by bind; the click listeners capture bind's parameter rather than reading this field.
     */
    lateinit var viewCallback: ViewCallback

    init {
        addView(binding.root)
    }

    /**
     * Safe to call again: every visibility is worked out afresh and every listener is replaced, so
     * a repeat call reflects the current language and installed apps.
     */
    fun bind(hintsModeOn: Boolean, viewCallback: ViewCallback) {
        this.viewCallback = viewCallback

        // LINE is offered only for Japanese, WhatsApp for every other language
        if (AppUtils.getLanguageCode() == EDbType.JA.languageCode) {
            binding.line.visibility = if (AppUtils.isAppInstalled(
                    context,
                    ESocialNetwork.LINE.packageName
                )
            ) View.VISIBLE else View.GONE
            binding.whatsApp.visibility = View.GONE
        } else {
            binding.line.visibility = View.GONE
            binding.whatsApp.visibility = if (AppUtils.isAppInstalled(
                    context,
                    ESocialNetwork.WHATSAPP.packageName
                )
            ) View.VISIBLE else View.GONE
        }

        binding.instagram.visibility = if (AppUtils.isAppInstalled(
                context,
                ESocialNetwork.INSTAGRAM.packageName
            )
        ) View.VISIBLE else View.GONE

        // The hints card is the inverse of the flag: hintsModeOn = true hides it, false shows it.
        if (hintsModeOn) binding.cvHints.visibility = View.GONE else binding.cvHints.visibility = View.VISIBLE
        binding.cvHints.click { viewCallback.onHintsClick() }

        binding.instagram.setOnClickListener {
            onInstagramClicked(viewCallback, it)
        }
        binding.whatsApp.setOnClickListener {
            onWhatsAppClicked(viewCallback, it)
        }
        binding.line.setOnClickListener {
            onLineClicked(viewCallback, it)
        }
        binding.cvVideo.click { viewCallback.onVideoClick() }
    }

    /**
     * Receives the five user actions offered by this layout; the host supplies it through bind.
     */
    interface ViewCallback {
        fun onHintsClick()
        fun onInstagramClick()
        fun onWhatsAppClick()
        fun onLineClick()
        fun onVideoClick()
    }

    /**
     * The clicked view is passed in but not used; only the callback is notified.
     */
    private fun onInstagramClicked(viewCallback: ViewCallback, view: View) {
        viewCallback.onInstagramClick()
    }

    private fun onWhatsAppClicked(viewCallback: ViewCallback, view: View) {
        viewCallback.onWhatsAppClick()
    }

    private fun onLineClicked(viewCallback: ViewCallback, view: View) {
        viewCallback.onLineClick()
    }
}
