/*
 * Stand-in for androidx.emoji.widget.EmojiTextView (androidx.emoji:emoji), which is not served
 * here. An AppCompatTextView that hands emoji processing on to emoji2-views-helper's
 * EmojiTextViewHelper. Processing is skipped until EmojiCompat is configured.
 */
package androidx.emoji.widget;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.emoji2.viewsintegration.EmojiTextViewHelper;

public class EmojiTextView extends AppCompatTextView {
    /** Created on first use: TextView's constructor already calls setFilters. */
    private EmojiTextViewHelper emojiTextViewHelper;

    public EmojiTextView(Context context) {
        super(context);
        getEmojiTextViewHelper().updateTransformationMethod();
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getEmojiTextViewHelper().updateTransformationMethod();
    }

    @Override
    public void setFilters(InputFilter[] filters) {
        super.setFilters(getEmojiTextViewHelper().getFilters(filters));
    }

    @Override
    public void setAllCaps(boolean allCaps) {
        super.setAllCaps(allCaps);
        getEmojiTextViewHelper().setAllCaps(allCaps);
    }

    private EmojiTextViewHelper getEmojiTextViewHelper() {
        if (emojiTextViewHelper == null) {
            emojiTextViewHelper = new EmojiTextViewHelper(this, false);
        }
        return emojiTextViewHelper;
    }
}
