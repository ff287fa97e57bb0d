/*
 * Rich-text editing on an EditText whose formatting lives as spans on its Editable. Block styles
 * (heading size plus bold, quote, numbered or bulleted list, indent) cover whole paragraphs, found
 * through paragraphs and selectedParagraphs, while bold and italic are StyleSpans over character
 * ranges. Toolbar calls reach the spans through updateTextStyle, insertList, insertDivider and
 * openImagePicker. contentAsHTML writes one block tag per paragraph and groups runs of list
 * paragraphs into ol or ul. render and fromHtml parse that HTML back, and HtmlReader restores the
 * dividers, numbered lists and indents that plain Html parsing loses. Images and dividers sit on a
 * PLACEHOLDER character that carries their span.
 */
package com.eltemex.editor

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.graphics.*
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.*
import android.text.style.*
import android.util.AttributeSet
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.text.HtmlCompat
import com.eltemex.editor.models.EditorTextStyle
import kotlin.math.max
import kotlin.math.min
import org.xml.sax.XMLReader

/** Rich-text editor: headings, bold/italic, indents, quotes, lists, dividers and images, kept as HTML. */
class Editor(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    /**
     * Each heading picks its size from HEADING_SIZES by position, so H2 toggles a 1.4 size span;
     * INDENT and OUTDENT move one level of INDENT_PX.
     */
    fun updateTextStyle(style: EditorTextStyle) {
        when (style) {
            EditorTextStyle.H1 -> toggleHeading(HEADING_SIZES[0])
            EditorTextStyle.H2 -> toggleHeading(HEADING_SIZES[1])
            EditorTextStyle.H3 -> toggleHeading(HEADING_SIZES[2])
            EditorTextStyle.BOLD -> toggleStyle(Typeface.BOLD)
            EditorTextStyle.ITALIC -> toggleStyle(Typeface.ITALIC)
            EditorTextStyle.INDENT -> changeIndent(1)
            EditorTextStyle.OUTDENT -> changeIndent(-1)
            EditorTextStyle.BLOCKQUOTE -> toggleParagraphSpan(listOf(QuoteSpan::class.java)) { QuoteSpan() }
        }
    }

    /**
     * The first class in the list is the one toggled and the others are cleared. Choosing numbered
     * on a bulleted paragraph swaps the bullet for a number, and choosing it again removes the
     * number.
     */
    fun insertList(numbered: Boolean) {
        val kinds = listOf(NumberSpan::class.java, BulletSpan::class.java)
        toggleParagraphSpan(if (numbered) kinds else kinds.reversed()) { if (numbered) NumberSpan(resources) else BulletSpan() }
    }

    fun insertDivider() {
        val text = text ?: return
        // Inserts after the later end of the selection and leaves selected text in place; an unset
        // selection of -1 becomes 0.
        val pos = max(selectionStart, selectionEnd).coerceAtLeast(0)
        val block = SpannableStringBuilder()
        // Starts a new line when the cursor is mid-line, so the placeholder forms its own
        // paragraph; contentAsHTML writes a bare <hr> only when the divider is a paragraph's whole
        // content.
        if (pos > 0 && text[pos - 1] != '\n') block.append('\n')
        block.append(PLACEHOLDER)
        block.setSpan(DividerSpan(this), block.length - 1, block.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        block.append('\n')
        text.insert(pos, block)
        setSelection(pos + block.length)
    }

    fun openImagePicker() {
        // With no ComponentActivity up the context chain there is no result registry, and the call
        // does nothing.
        val activity = findActivity() ?: return
        // lateinit lets the callback refer to its own launcher, so it can unregister once the
        // result arrives.
        lateinit var launcher: ActivityResultLauncher<String>
        // Registering on the registry with no lifecycle owner leaves unregistering to the caller.
        // The key joins the view id and identity hash, so two editors on one screen get separate
        // keys.
        launcher = activity.activityResultRegistry.register(
            "editor_image_${id}_${System.identityHashCode(this)}", ActivityResultContracts.GetContent()
        ) { uri ->
            launcher.unregister()
            if (uri != null) insertImage(uri)
        }
        launcher.launch("image/*")
    }

    fun clearAllContents() {
        setText("")
    }

    /** The content as HTML; "" when there is no visible content. */
    val contentAsHTML: String
        get() {
            val text = text ?: return ""
            val html = StringBuilder()
            // Holds the list tag left open by the last written paragraph, so consecutive list
            // paragraphs of one kind share one ol or ul.
            var openList: String? = null
            for (p in paragraphs(text, 0, text.length)) {
                val heading = headingSize(text, p)
                var list = when {
                    spansOn(text, p, NumberSpan::class.java).isNotEmpty() -> "ol"
                    spansOn(text, p, BulletSpan::class.java).isNotEmpty() -> "ul"
                    else -> null
                }
                // Headings are bold anyway, so their bold spans are left out.
                val inner = inlineHtml(text, p.start, p.end, allowBold = heading == null || list != null)
                // Paragraphs with nothing visible are skipped without touching openList, so a
                // blank line between two bulleted paragraphs does not split their ul.
                if (inner.isEmpty()) continue
                if (inner == "<hr>") list = null // a divider paragraph is a bare <hr>, outside any list
                if (list != openList) {
                    // When the kind changes, the old list is closed and the new one opened. A
                    // numbered paragraph followed by a bulleted one gives </ol><ul>, and a list
                    // followed by a plain paragraph gives just </ul>.
                    html.append(if (openList != null) "</$openList>" else "").append(if (list != null) "<$list>" else "")
                    openList = list
                }
                // A list wins over a heading, and a heading wins over a quote; a heading inside a
                // list is written as li and keeps its bold as <b>, since allowBold was true for
                // it.
                val tag = when {
                    list != null -> "li"
                    // The tag number comes from the size's position: 1.4 is index 1, giving h2.
                    heading != null -> "h${HEADING_SIZES.indexOf(heading) + 1}"
                    spansOn(text, p, QuoteSpan::class.java).isNotEmpty() -> "blockquote"
                    else -> "p"
                }
                // Margins are summed and divided by INDENT_PX, so an 80 px margin writes
                // margin-left:80px; fromHtml turns that style back into an indent.
                val level = indentLevel(spansOn(text, p, LeadingMarginSpan.Standard::class.java))
                val style = if (level > 0) " style=\"margin-left:${level * INDENT_PX}px\"" else ""
                html.append(if (inner == "<hr>") inner else "<$tag$style>$inner</$tag>")
            }
            if (openList != null) html.append("</$openList>")
            return html.toString()
        }

    fun render(html: String?) {
        val content = SpannableStringBuilder(fromHtml(this, html))
        // Parsing leaves a newline after the last block, and dropping it keeps each render from
        // adding an empty last paragraph.
        if (content.endsWith('\n')) content.delete(content.length - 1, content.length)
        // Html leaves the newline out of heading spans; stretch them over whole paragraphs so typing keeps them.
        for (span in content.getSpans(0, content.length, RelativeSizeSpan::class.java)) {
            if (span.sizeChange !in HEADING_SIZES) continue
            val s = content.getSpanStart(span)
            val e = content.getSpanEnd(span)
            // e - 1 is the last character inside the span, so a span ending at the start of the
            // next paragraph does not pull that paragraph in; max keeps an empty span on its own
            // paragraph.
            val covered = paragraphs(content, s, max(s, e - 1))
            (headingBold(content, s, e) + span).forEach { setParagraphSpan(content, it, covered.first().start, covered.last().spanEnd) }
        }
        setText(content)
    }

    // A paragraph's text is [start, end); spanEnd also takes in its '\n', if any.
    private class Paragraph(val start: Int, val end: Int, val spanEnd: Int)

    // The paragraphs from the one holding [from] to the one holding [to].
    private fun paragraphs(text: CharSequence, from: Int, to: Int): List<Paragraph> {
        val result = mutableListOf<Paragraph>()
        /**
         * Starts at the beginning of the line holding from. In ab\ncd with from 4, the newline at
         * 2 gives start 3; with from 0 the search finds nothing and start is 0.
         */
        var start = text.lastIndexOf('\n', from - 1) + 1
        while (true) {
            val end = text.indexOf('\n', start).let { if (it < 0) text.length else it }
            result.add(Paragraph(start, end, if (end < text.length) end + 1 else end))
            // Always returns at least one paragraph: empty text gives (0, 0, 0), and text ending
            // in a newline gets an empty last paragraph. For ab\ncd from 0 to 4 the result is (0,
            // 2, 3) and (3, 5, 5).
            if (end >= to || end >= text.length) return result
            start = end + 1
        }
    }

    private fun selectedParagraphs(text: CharSequence): List<Paragraph> {
        val start = min(selectionStart, selectionEnd).coerceAtLeast(0)
        var end = max(selectionStart, selectionEnd).coerceAtLeast(0)
        // A selection ending just after a newline does not take in the next paragraph: selecting
        // ab\n in ab\ncd gives end 2 and only the first paragraph.
        if (end > start && text[end - 1] == '\n') end--
        return paragraphs(text, start, end)
    }

    // Spans of the given type covering the whole paragraph.
    private fun <T> spansOn(text: Spanned, p: Paragraph, type: Class<T>): List<T> =
        text.getSpans(p.start, p.spanEnd, type).filter {
            val s = text.getSpanStart(it)
            val e = text.getSpanEnd(it)
            // The span must reach from the paragraph's start to its end. The last test matters
            // only for an empty paragraph, where it keeps out a span of the previous paragraph
            // that merely ends at this start.
            s <= p.start && e >= p.end && (e > p.start || s == p.start)
        }

    // SPAN_PARAGRAPH can't be empty; an empty last paragraph gets an inclusive span that grows with typing.
    private fun setParagraphSpan(text: Spannable, span: Any, start: Int, end: Int) =
        text.setSpan(span, start, end, if (start < end) Spanned.SPAN_PARAGRAPH else Spanned.SPAN_INCLUSIVE_INCLUSIVE)

    // Toggles the first type on the selected paragraphs, clearing the other types.
    private fun toggleParagraphSpan(types: List<Class<out Any>>, create: () -> Any) {
        val text = text ?: return
        val paragraphs = selectedParagraphs(text)
        // Only the first selected paragraph decides: if it already has the first type, every
        // selected paragraph loses it, otherwise each one gets a new span; index 0 always exists.
        val remove = spansOn(text, paragraphs[0], types[0]).isNotEmpty()
        for (p in paragraphs) {
            // All listed types are cleared first, so a paragraph never holds both a bullet and a
            // number.
            types.forEach { type -> spansOn(text, p, type).forEach { text.removeSpan(it) } }
            if (!remove) setParagraphSpan(text, create(), p.start, p.spanEnd)
        }
    }

    private fun headingSize(text: Spanned, p: Paragraph): Float? =
        spansOn(text, p, RelativeSizeSpan::class.java).map { it.sizeChange }.firstOrNull { it in HEADING_SIZES }

    // The bold span added along with a heading's size span.
    private fun headingBold(text: Spanned, start: Int, end: Int): List<StyleSpan> =
        text.getSpans(start, end, StyleSpan::class.java).filter {
            // Matching the exact range finds the bold that toggleHeading added with the size span;
            // a bold the user set over exactly the same range is matched too.
            it.style == Typeface.BOLD && text.getSpanStart(it) == start && text.getSpanEnd(it) == end
        }

    private fun toggleHeading(size: Float) {
        val text = text ?: return
        val paragraphs = selectedParagraphs(text)
        // Toggling the size the first paragraph already has removes it, and any other size
        // replaces the old heading, so H1 on an H2 paragraph makes it H1.
        val remove = headingSize(text, paragraphs[0]) == size
        for (p in paragraphs) {
            for (span in spansOn(text, p, RelativeSizeSpan::class.java).filter { it.sizeChange in HEADING_SIZES }) {
                // The bold goes before the size span because its range is read from that span,
                // which has no position once removed.
                headingBold(text, text.getSpanStart(span), text.getSpanEnd(span)).forEach { text.removeSpan(it) }
                text.removeSpan(span)
            }
            if (!remove) {
                setParagraphSpan(text, RelativeSizeSpan(size), p.start, p.spanEnd)
                setParagraphSpan(text, StyleSpan(Typeface.BOLD), p.start, p.spanEnd)
            }
        }
    }

    private fun toggleStyle(style: Int) {
        val text = text ?: return
        var start = min(selectionStart, selectionEnd).coerceAtLeast(0)
        var end = max(selectionStart, selectionEnd).coerceAtLeast(0)
        // With only a caret, the whole text of the caret's paragraph is styled or unstyled; an
        // empty paragraph leaves nothing to do.
        if (start == end) selectedParagraphs(text)[0].let { start = it.start; end = it.end }
        if (start == end) return
        // Only spans of exactly this style count, so a BOLD_ITALIC span is neither seen nor split
        // here.
        val spans = text.getSpans(start, end, StyleSpan::class.java)
            .filter { it.style == style && text.getSpanStart(it) < end && text.getSpanEnd(it) > start }
        // The range counts as styled only when every character is covered; with bold only on Be of
        // Beef it is not, and the whole word gets a new bold span.
        val styled = (start until end).all { i -> spans.any { text.getSpanStart(it) <= i && text.getSpanEnd(it) > i } }
        if (!styled) {
            // Exclusive-inclusive lets text typed at the end of the range take the style too.
            text.setSpan(StyleSpan(style), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            return
        }
        // Take the style off the range, keeping it on the parts outside.
        for (span in spans) {
            val s = text.getSpanStart(span)
            val e = text.getSpanEnd(span)
            text.removeSpan(span)
            if (s < start) text.setSpan(StyleSpan(style), s, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            if (e > end) text.setSpan(StyleSpan(style), end, e, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        }
    }

    /**
     * Integer division, so a 50 px margin read from HTML counts as level 1.
     */
    private fun indentLevel(spans: List<LeadingMarginSpan.Standard>) = spans.sumOf { it.getLeadingMargin(true) } / INDENT_PX

    private fun changeIndent(delta: Int) {
        val text = text ?: return
        for (p in selectedParagraphs(text)) {
            val old = spansOn(text, p, LeadingMarginSpan.Standard::class.java)
            val level = indentLevel(old) + delta
            old.forEach { text.removeSpan(it) }
            // One combined span replaces the old ones; at level 0 or below, as when outdenting an
            // unindented paragraph, none is added.
            if (level > 0) setParagraphSpan(text, LeadingMarginSpan.Standard(level * INDENT_PX), p.start, p.spanEnd)
        }
    }

    private fun findActivity(): ComponentActivity? {
        var ctx: Context? = context
        // Walks base contexts through wrappers such as a ContextThemeWrapper until a
        // ComponentActivity turns up.
        while (ctx is ContextWrapper) {
            if (ctx is ComponentActivity) return ctx
            ctx = ctx.baseContext
        }
        return null
    }

    private fun insertImage(uri: Uri) {
        val drawable = loadImage(this, uri)
        val text = text
        if (drawable == null || text == null) return
        val pos = max(selectionStart, selectionEnd).coerceAtLeast(0)
        text.insert(pos, PLACEHOLDER.toString())
        // The uri string becomes the span's source, which inlineHtml writes as img src and
        // HtmlReader loads the picture from again.
        text.setSpan(ImageSpan(drawable, uri.toString()), pos, pos + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    // Escaped text, bold/italic tags and images of [start, end); "" if nothing in it is visible.
    private fun inlineHtml(text: Spanned, start: Int, end: Int, allowBold: Boolean): String {
        val out = StringBuilder()
        var bold = false
        var italic = false
        var visible = false
        for (i in start until end) {
            val styles = spansAt(text, i, StyleSpan::class.java).map { it.style }
            // BOLD_ITALIC counts as both; with allowBold false, bold is ignored, which leaves a
            // heading's own bold out of the HTML.
            val isBold = allowBold && (Typeface.BOLD in styles || Typeface.BOLD_ITALIC in styles)
            val isItalic = Typeface.ITALIC in styles || Typeface.BOLD_ITALIC in styles
            if (isBold != bold || isItalic != italic) {
                // Close and reopen so the tags always nest.
                out.append(if (italic) "</i>" else "").append(if (bold) "</b>" else "")
                out.append(if (isBold) "<b>" else "").append(if (isItalic) "<i>" else "")
                bold = isBold
                italic = isItalic
            }
            val image = spansAt(text, i, ImageSpan::class.java).firstOrNull()
            when {
                // An image is written only at its span's first character, so each image gives one
                // img tag.
                image != null -> if (text.getSpanStart(image) == i) out.append("<img src=\"${escape(image.source ?: "")}\">")
                spansAt(text, i, DividerSpan::class.java).isNotEmpty() -> out.append("<hr>")
                // A placeholder with no span is left out and does not count as visible.
                text[i] != PLACEHOLDER -> out.append(escape(text[i].toString()))
                else -> continue
            }
            // Images and dividers count as visible and whitespace does not, so a paragraph of
            // spaces gives "".
            if (image != null || !text[i].isWhitespace()) visible = true
        }
        out.append(if (italic) "</i>" else "").append(if (bold) "</b>" else "")
        return if (visible) out.toString() else ""
    }

    /**
     * getSpans also returns spans that only touch [i, i + 1); the filter keeps those that cover
     * character i, which also leaves out empty spans.
     */
    private fun <T> spansAt(text: Spanned, i: Int, type: Class<T>): List<T> =
        text.getSpans(i, i + 1, type).filter { text.getSpanStart(it) <= i && text.getSpanEnd(it) > i }

    /**
     * & is replaced first so the entities added by the later replacements are not escaped again.
     */
    private fun escape(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    // Draws "n." where n counts the numbered paragraphs right before this one.
    private class NumberSpan(resources: Resources) : LeadingMarginSpan {
        private val margin = (resources.displayMetrics.density * 28).toInt()

        override fun getLeadingMargin(first: Boolean) = margin

        override fun drawLeadingMargin(
            c: Canvas, p: Paint, x: Int, dir: Int, top: Int, baseline: Int, bottom: Int,
            text: CharSequence, start: Int, end: Int, first: Boolean, layout: Layout?
        ) {
            // Only a paragraph's first line gets a number, so wrapped lines stay unlabelled.
            if (!first || text !is Spanned) return
            var n = 1
            var at = start
            while (at > 0) {
                // at - 2 skips the newline ending the previous paragraph. For a\nb\nc all
                // numbered, drawing c steps back to b and then to a, giving 3.; an unnumbered
                // paragraph in between stops the count.
                val previous = text.lastIndexOf('\n', at - 2) + 1
                if (text.getSpans(previous, at, NumberSpan::class.java).none { text.getSpanStart(it) <= previous }) break
                n++
                at = previous
            }
            val label = "$n."
            // In right-to-left text x is the right edge, so the label ends there.
            c.drawText(label, if (dir > 0) x.toFloat() else x - p.measureText(label), baseline.toFloat(), p)
        }
    }

    // Shows its placeholder character as a line across the view.
    private class DividerSpan(private val view: TextView) : ReplacementSpan() {
        override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
            if (fm != null) paint.getFontMetricsInt(fm)
            // The width of the view's content area less one pixel, never negative, so it is 0
            // before layout.
            return max(0, view.width - view.totalPaddingLeft - view.totalPaddingRight - 1)
        }

        override fun draw(c: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, p: Paint) {
            // The paint also draws the text, so its stroke width is restored afterwards.
            val oldWidth = p.strokeWidth
            // Thickness follows the text size: 32 px text draws a 2 px line, never thinner than 1
            // px.
            p.strokeWidth = max(1f, p.textSize / 16)
            c.drawLine(x, (top + bottom) / 2f, x + getSize(p, text, start, end, null), (top + bottom) / 2f, p)
            p.strokeWidth = oldWidth
        }
    }

    // Html.fromHtml drops <hr>, reads <ol> as bullets and margin-left as nothing; gives them back.
    private class HtmlReader(private val view: TextView) : Html.TagHandler, Html.ImageGetter {
        /**
         * Maps a tag name to the start of the line where that tag last opened; a nested tag of the
         * same name overwrites its outer entry.
         */
        private val starts = mutableMapOf<String, Int>()

        override fun getDrawable(source: String?) = loadImage(view, Uri.parse(source ?: ""))

        override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader?) {
            // A closing tag with no recorded opening falls back to the start of the output.
            val start = starts[tag] ?: 0
            when {
                opening && tag == "hr" -> {
                    if (output.isNotEmpty() && !output.endsWith('\n')) output.append('\n')
                    output.append(PLACEHOLDER)
                    output.setSpan(DividerSpan(view), output.length - 1, output.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    output.append('\n')
                }
                // Records the start of the line the output ends on, so the closing tag acts on
                // whole lines.
                opening -> starts[tag] = output.lastIndexOf('\n', output.length - 1) + 1
                // At </ol>, every bullet since the list opened is replaced by a NumberSpan over
                // the same range.
                tag == "ol" -> for (bullet in output.getSpans(start, output.length, BulletSpan::class.java)) {
                    output.setSpan(NumberSpan(view.resources), output.getSpanStart(bullet), output.getSpanEnd(bullet), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    output.removeSpan(bullet)
                }
                // </indentN> puts an N px margin over the lines since its opening, so <indent80>
                // becomes level 2 and is written back as margin-left:80px.
                tag.startsWith(INDENT_TAG) -> output.setSpan(
                    LeadingMarginSpan.Standard(tag.removePrefix(INDENT_TAG).toInt()), start, output.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
    }

    companion object {
        private const val INDENT_PX = 40
        /**
         * The object replacement character, which carries each image and divider span and is never
         * written as text.
         */
        private const val PLACEHOLDER = '\uFFFC'

        // The sizes Html.fromHtml gives h1, h2 and h3.
        private val HEADING_SIZES = listOf(1.5f, 1.4f, 1.3f)

        // A block indented by contentAsHTML is wrapped in <indentN>, N its margin in px, for HtmlReader.
        private const val INDENT_TAG = "indent"
        /**
         * The backreference makes the closing tag match the opening one, and the lazy body stops
         * at the first close: <p style="margin-left:40px">x</p> becomes
         * <indent40><p>x</p></indent40>.
         */
        private val INDENTED_BLOCK = Regex("<(p|h[1-3]|blockquote|li) style=\"margin-left:(\\d+)px\">(.*?)</\\1>")

        /** Styled text from HTML as contentAsHTML writes it, shown by [view]. */
        fun fromHtml(view: TextView, html: String?): Spanned {
            // The <body> keeps a leading <indentN> from becoming the document's root, which would close at the end.
            val marked = "<body>" + (html ?: "").replace(INDENTED_BLOCK, "<$INDENT_TAG$2><$1>$3</$1></$INDENT_TAG$2>")
            // A fresh reader per parse, since its starts map belongs to one document; it serves as
            // both image getter and tag handler.
            val reader = HtmlReader(view)
            return HtmlCompat.fromHtml(marked, HtmlCompat.FROM_HTML_MODE_COMPACT, reader, reader)
        }

        // The picture at [uri], scaled down to the view's width; null if it can't be read.
        private fun loadImage(view: TextView, uri: Uri): Drawable? {
            val bitmap = try {
                view.context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                // A failure opening or decoding the stream, like a null stream or bitmap, ends in
                // null.
                null
            } ?: return null
            val maxWidth = view.width - view.totalPaddingLeft - view.totalPaddingRight
            // Scales only when the view has a width and the bitmap is wider: 400x300 into 200 px
            // gives 0.5 and bounds 200x150, while before layout the natural size is kept.
            val scale = if (maxWidth in 1 until bitmap.width) maxWidth.toFloat() / bitmap.width else 1f
            val drawable = BitmapDrawable(view.resources, bitmap)
            drawable.setBounds(0, 0, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt())
            return drawable
        }
    }
}
