/*
 * Registers the "show-textmate-folder" action under its display title, with
 * TextmateFolderActionBuilder building its presenter.
 */
package fleet.plugins.textmate.frontend

import noria.model.ActionId
import noria.model.ActionRegistrar

object TextmateFolderActionRegistration : (ActionRegistrar) -> Unit {
  override fun invoke(actions: ActionRegistrar) {
    actions.action(ActionId("show-textmate-folder"), "Open Folder with TextMate Bundles", TextmateFolderActionBuilder)
  }
}
