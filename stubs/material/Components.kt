// Stand-in for Material3's HorizontalDivider, TextButton, Button, OutlinedButton, AlertDialog, Text, Icon and CircularProgressIndicator.
package material

import alignment.TextAlignment
import composable.ComposableLambda
import fonts.FontWeights
import graphics.GraphicsColors
import node.UiNode
import runtime.UiComposer
import shape.Shape
import support.ImagePainter
import textstyle.TextStyleData
import ui.BaseModifier
import ui.SizeElement
import vector.VectorImage

private fun leaf(kind: UiNode.Kind, modifier: BaseModifier?) =
    UiNode(kind).also { it.modifier = modifier ?: BaseModifier.INSTANCE }

private fun colorsOf(composer: UiComposer) = composer.consume(ColorSchemeLocal.LOCAL) as ThemeColors

object Components {
    /** A zero thickness is a hairline. */
    fun divider(modifier: BaseModifier?, thickness: Float, color: Long, composer: UiComposer, changed: Int) {
        val node = leaf(UiNode.Kind.DIVIDER, modifier)
        node.modifier = node.modifier.then(SizeElement(Float.NaN, thickness))
        node.color = color
        composer.emit(node)
    }

    fun textButton(
        onClick: () -> Unit,
        modifier: BaseModifier?,
        enabled: Boolean,
        shape: Shape?,
        colors: ButtonColors?,
        border: Any?,
        content: ComposableLambda,
        composer: UiComposer,
        changed: Int,
        defaults: Int,
    ) {
        val theme = colorsOf(composer)
        val fallback = ButtonColors(0L, theme.primary, 0L, GraphicsColors.withAlpha(0.38f, theme.onSurface))
        // Shape and border are ignored here, unlike Material3's TextButton, which draws the shape
        // and border it is given.
        button(onClick, modifier, enabled, colors ?: fallback, content, composer, defaults)
    }

    fun filledButton(
        onClick: () -> Unit,
        modifier: BaseModifier?,
        enabled: Boolean,
        shape: Shape?,
        colors: ButtonColors?,
        elevation: Any?,
        border: Any?,
        contentPadding: Any?,
        content: ComposableLambda,
        composer: UiComposer,
        changed: Int,
        defaults: Int,
    ) {
        val theme = colorsOf(composer)
        val fallback = ButtonColors(
            theme.primary,
            theme.onPrimary,
            GraphicsColors.withAlpha(0.12f, theme.onSurface),
            GraphicsColors.withAlpha(0.38f, theme.onSurface),
        )
        // Shape, elevation, border and contentPadding are ignored, unlike Material3's Button,
        // which applies each of them.
        button(onClick, modifier, enabled, colors ?: fallback, content, composer, defaults)
    }

    fun outlinedButton(
        onClick: () -> Unit,
        modifier: BaseModifier?,
        enabled: Boolean,
        shape: Shape?,
        colors: ButtonColors?,
        elevation: Any?,
        border: Any?,
        content: ComposableLambda,
        composer: UiComposer,
        changed: Int,
        defaults: Int,
    ) {
        val fallback = ButtonColorDefaults.defaultColors(colorsOf(composer))
        button(onClick, modifier, enabled, colors ?: fallback, content, composer, defaults)
    }

    // Defaults bit 2 marks `enabled` as omitted, which means enabled.
    private fun button(
        onClick: () -> Unit,
        modifier: BaseModifier?,
        enabled: Boolean,
        colors: ButtonColors,
        content: ComposableLambda,
        composer: UiComposer,
        defaults: Int,
    ) {
        val node = leaf(UiNode.Kind.BUTTON, modifier)
        node.onClick = onClick
        node.enabled = enabled || (defaults and 4) != 0
        node.color = if (node.enabled) colors.contentColor else colors.disabledContentColor
        node.background = if (node.enabled) colors.containerColor else colors.disabledContainerColor
        composer.emit(node) { withContentColor(composer, node.color) { content(composer, 0) } }
    }

    /**
     * An inline dialog: its title, text, confirm and dismiss slots in that order. The caller passes 0L
     * for the colours it leaves to the theme.
     */
    fun alertDialog(
        onDismissRequest: () -> Unit,
        confirmButton: ComposableLambda,
        modifier: BaseModifier?,
        dismissButton: ComposableLambda?,
        title: ComposableLambda?,
        text: ComposableLambda?,
        shape: Shape?,
        containerColor: Long,
        iconContentColor: Long,
        titleContentColor: Long,
        textContentColor: Long,
        tonalElevation: Float,
        properties: Any?,
        composer: UiComposer,
        changed: Int,
    ) {
        val theme = colorsOf(composer)
        // The dialog is emitted inline into the current node tree rather than shown in its own
        // window as Material3's AlertDialog does; shape, tonal elevation, icon colour and
        // properties are ignored.
        val node = leaf(UiNode.Kind.DIALOG, modifier)
        node.onClick = onDismissRequest
        node.background = themed(containerColor, theme.surfaceContainerHigh)
        composer.emit(node) {
            slot(composer, title, themed(titleContentColor, theme.onSurface))
            slot(composer, text, themed(textContentColor, theme.onSurfaceVariant))
            slot(composer, confirmButton, theme.primary)
            slot(composer, dismissButton, theme.primary)
        }
    }

    private fun themed(color: Long, default: Long) = if (color == 0L) default else color.orElse(default)

    private fun slot(composer: UiComposer, content: ComposableLambda?, color: Long) =
        composer.emit(UiNode(UiNode.Kind.GROUP)) {
            if (content != null) withContentColor(composer, color) { content(composer, 0) }
        }
}

object TextComposable {
    /**
     * Defaults bit 2 marks the colour as omitted (the caller then passes 0L) and bit 16 the style.
     * An omitted colour comes from the style, else from the content colour.
     */
    fun text(
        text: String,
        modifier: BaseModifier?,
        color: Long,
        fontSize: Long,
        fontWeight: FontWeights?,
        letterSpacing: Long,
        textAlign: TextAlignment?,
        lineHeight: Long,
        overflow: Int,
        softWrap: Boolean,
        maxLines: Int,
        minLines: Int,
        style: TextStyleData?,
        composer: UiComposer,
        changed: Int,
        defaults: Int,
    ) {
        // An omitted or null style falls back to an empty TextStyleData, whereas Material3's Text
        // defaults to LocalTextStyle.current; letter spacing, line height, overflow, soft wrap and
        // the line limits are dropped here, though Material3 honours them.
        val resolved = if ((defaults and 0x10000) != 0 || style == null) TextStyleData() else style
        val given = if ((defaults and 4) != 0) GraphicsColors.UNSPECIFIED else color
        val node = leaf(UiNode.Kind.TEXT, modifier)
        node.text = text
        node.color = given.orElse(resolved.color).orElse(composer.consume(contentColorLocal) as Long)
        node.fontSize = if (fontSize != 0L) fontSize else resolved.fontSize
        node.fontWeight = fontWeight ?: resolved.fontWeight
        node.textAlign = textAlign
        composer.emit(node)
    }
}

object IconComposable {
    fun drawPainter(painter: ImagePainter, modifier: BaseModifier, tint: Long, composer: UiComposer, changed: Int) =
        composer.emit(leaf(UiNode.Kind.ICON, modifier).also { it.image = painter; it.color = tint })

    fun drawVector(
        image: VectorImage,
        modifier: BaseModifier,
        tint: Long,
        composer: UiComposer,
        changed: Int,
        defaults: Int,
    ) = composer.emit(leaf(UiNode.Kind.ICON, modifier).also { it.image = image; it.color = tint })
}

object ProgressIndicator {
    /**
     * Colour, stroke width, track colour and stroke cap are dropped and the host shows a platform
     * spinner, while Material3 draws the indicator with them.
     */
    fun circular(
        modifier: BaseModifier,
        color: Long,
        strokeWidth: Float,
        trackColor: Long,
        strokeCap: Int,
        composer: UiComposer,
        changed: Int,
    ) = composer.emit(leaf(UiNode.Kind.PROGRESS, modifier))
}
