package app.vpn.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import app.vpn.R
import material.Components
import material.TextComposable
import runtime.SnapshotState
import runtime.UiComposer

/** The notice texts, each a file under assets/legal/. */
enum class LegalNotice(val assetName: String) {
    NOTICES("open-source-notices.txt"),
}

/** The notices dialog's body: the text read for the selected notice. */
class NoticeTextContent(
    @Suppress("UNUSED_PARAMETER") selectedNotice: SnapshotState,
    private val text: String,
) : (UiComposer, Int) -> Unit {
    /**
     * The text is fixed when this is built, so changing selectedNotice does not reread it here.
     */
    override fun invoke(composer: UiComposer, changed: Int) {
        TextComposable.text(text, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 131070)
    }
}

/**
 * The notices dialog's buttons. Mode 1 (arg: the Context) opens this app's page in the system
 * settings; mode 2 (arg: the dialog's visibility state) closes the dialog.
 */
class DialogButtonContent(private val mode: Int, private val arg: Any) : (UiComposer, Int) -> Unit {
    override fun invoke(composer: UiComposer, changed: Int) {
        if (mode == 1) {
            val context = arg as Context
            // The "package" URI with this app's own package name makes the settings page this
            // app's details page.
            val openSettings = {
                context.startActivity(
                    Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", context.packageName, null),
                    ),
                )
            }
            Components.textButton(openSettings, null, true, null, null, null, settingsLabel, composer, 0, 510)
        } else {
            // Mode 1 makes StateSetter set visibility to false, closing the dialog.
            Components.textButton(
                StateSetter(arg as SnapshotState, 1), null, true, null, null, null, closeLabel, composer, 0, 510,
            )
        }
    }

    /**
     * The labels live in the companion, so one instance is built once and shared by every
     * DialogButtonContent.
     */
    private companion object {
        val settingsLabel = labelContent(-1400007, R.string.action_app_settings)
        val closeLabel = labelContent(-1400008, R.string.action_close)
    }
}

/** Opens (mode 0) or closes (mode 1) the notices dialog. */
class StateSetter(private val visible: SnapshotState, private val mode: Int) : () -> Unit {
    override fun invoke() {
        // Only mode 0 opens the dialog; any other mode closes it.
        visible.value = mode == 0
    }
}
