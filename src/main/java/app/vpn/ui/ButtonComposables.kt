package app.vpn.ui

import app.vpn.R
import composable.ComposableLambda
import material.TextComposable
import res.StringResources

/** The labels of the screen's buttons and the notices dialog's title. */
object ButtonComposables {
    /**
     * Keys -1400001 to -1400008 are used here and in DialogButtonContent's labels. A new label
     * takes the next unused key rather than repeating one.
     */
    val noticesButtonContent = labelContent(-1400001, R.string.action_notices)
    val noticesDialogHeader = labelContent(-1400002, R.string.notices_title)
    val primaryActionContent = labelContent(-1400003, R.string.action_connect)
    val secondaryActionContent = labelContent(-1400004, R.string.action_portal)
    val retryActionContent = labelContent(-1400005, R.string.action_retry)
    val stopActionContent = labelContent(-1400006, R.string.action_stop)
}

/** Static content showing one string resource; every text parameter but the text is defaulted. */
internal fun labelContent(key: Int, id: Int) = ComposableLambda(key) { composer, _ ->
    TextComposable.text(
        StringResources.stringResource(id, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null,
        composer, 0, 131070,
    )
}
