/*
 * Shows an age-range picker and a clickable privacy-and-terms link on first launch, stores the
 * chosen age in shared preferences, then moves on to HomeActivity. Once "userAge" is stored,
 * onCreate skips all setup and forwards straight to HomeActivity, so the picker keeps appearing
 * until a real range is confirmed. The makeLinks extension turns a substring of the policy text
 * into a styled clickable span and routes its click to a supplied listener, which here opens the
 * privacy URL through openLink.
 */
package com.dalridex

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.shawnlin.numberpicker.NumberPicker
import android.graphics.Typeface

class AgePickerActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_age_picker)
        // The branch depends on whether the key exists, not on its value; the agree listener
        // writes it only for a non-placeholder choice.
        if (!getSharedPreferences(MyApplication.SHARED_PREF_NAME, MODE_PRIVATE).contains("userAge")) {

            // ages and ageRanges are parallel: picker value v reads index v-1 of both, so value 1
            // shows "1-8" and stores 1, and value 5 shows "18-25" and stores 18; the "- -" entry
            // at index 3 pairs with 0, meaning no choice yet.
            val ages = arrayOf(1, 9, 13, 0, 18, 26, 41, 65)
            val ageRanges = arrayOf("1-8", "9-12", "13-17", "- -", "18-25", "26-40", "41-64", "65+")
            val btnIAgree: TextView? = findViewById<TextView>(R.id.btnIAgree)


            val picker = findViewById<NumberPicker>(R.id.agePicker)
            picker.minValue = 1
            picker.maxValue = 8
            picker.displayedValues = ageRanges
            // Value 4 selects the "- -" placeholder, so pressing agree without scrolling lands in
            // the blink branch.
            picker.value = 4


            btnIAgree?.setOnClickListener {
                val userAge = ages[picker.value -1 ]

                if (userAge == 0) {
                    // blink the picker to ask for a real age selection
                    ObjectAnimator.ofFloat(picker, View.ALPHA, 0f, 1f).apply {

                        // One run plus 6 reversed repeats gives seven 80 ms fades, about 560 ms,
                        // and the odd count ends on the forward pass at full opacity.
                        duration = 80
                        repeatMode = ObjectAnimator.REVERSE
                        repeatCount = 6
                        start()
                    }
                } else {
                    this.getSharedPreferences(MyApplication.SHARED_PREF_NAME, MODE_PRIVATE)
                        .edit()
                        .putInt("userAge", userAge)
                        .apply()
                    // finish drops this screen so back from HomeActivity does not return to the
                    // picker.
                    startActivity(Intent(this, HomeActivity::class.java))
                    finish()
                }
            }

            val txtPolicyAgreementDescription = findViewById<TextView>(R.id.txtPolicyAgreementDescription)

            txtPolicyAgreementDescription.text = getString(
                R.string.txt_policy_agreement_description,
                getString(R.string.txt_privacy_and_terms)
            )

            //targeting the term and privacy to be clickable
            txtPolicyAgreementDescription.makeLinks(
                Pair(
                    getString(R.string.txt_privacy_and_terms),
                    View.OnClickListener { view ->
                        val context = view.context
                        context?.getString(R.string.privacyPolicyUrl)?.let { url -> openLink(url) }
                    })
            )

        } else {
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
        }
    }

    /**
     * Each pair's text is located in the current text and covered by a ClickableSpan drawn bold,
     * underlined and in the policy colour; the spanned copy then replaces the TextView's text.
     */
    fun TextView.makeLinks(vararg links: Pair<String, View.OnClickListener>) {
        val spannableString = SpannableString(this.text)
        var startIndexOfLink = -1
        for (link in links) {
            val clickableSpan = object : ClickableSpan() {
                override fun updateDrawState(textPaint: TextPaint) {
                    // use this to change the link color
                    textPaint.color =
                        ContextCompat.getColor(
                            this@makeLinks.context,
                            R.color.privacyPolicyTextColorSettings
                        )
                    // toggle below value to enable/disable the underline
                    textPaint.isUnderlineText = true
                    //toggle below value to enable/disable the bold
                    textPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);

                }

                override fun onClick(widget: View) {
                    val tv = widget as TextView
                    // Collapsing the selection to offset 0 and invalidating clears the selection
                    // LinkMovementMethod sets over the pressed span before the listener runs.
                    Selection.setSelection((tv.text as Spannable), 0)
                    tv.invalidate()
                    link.second.onClick(tv)
                }
            }
            // Each search starts one past the previous match, so repeated link texts map to
            // successive occurrences in argument order.
            startIndexOfLink = this.text.toString().indexOf(link.first, startIndexOfLink + 1)

            spannableString.setSpan(
                clickableSpan,
                startIndexOfLink, startIndexOfLink + link.first.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // Without LinkMovementMethod the ClickableSpans receive no touch events.
        this.movementMethod = LinkMovementMethod.getInstance()
        this.setText(spannableString, TextView.BufferType.SPANNABLE)
    }


    /**
     * If no app can handle ACTION_VIEW for the URL, the exception is only printed and the user
     * stays on this screen.
     */
    private fun openLink(url: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (anf: ActivityNotFoundException) {
            anf.printStackTrace()
        }
    }


}
