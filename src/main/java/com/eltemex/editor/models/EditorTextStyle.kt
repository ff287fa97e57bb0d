/*
 * Toolbar styles that Editor.updateTextStyle turns into spans.
 */
package com.eltemex.editor.models

enum class EditorTextStyle {
    H1, H2, H3, BOLD, ITALIC, INDENT, OUTDENT, BLOCKQUOTE
}
