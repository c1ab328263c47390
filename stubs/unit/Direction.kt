// Stand-in for Compose's LayoutDirection.
package unit

enum class Direction { Ltr, Rtl }
