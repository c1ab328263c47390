// Stand-in for Compose's FontWeight with the two weights the screen uses.
package fonts

class FontWeights(val weight: Int) {
    companion object {
        @JvmField
        val TITLE_WEIGHT = FontWeights(600)

        @JvmField
        val LABEL_WEIGHT = FontWeights(500)
    }
}
