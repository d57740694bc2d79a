// Stand-in for the host editor's action registry.
package fleet.frontend.actions

import fleet.kernel.plugins.ContributionScope
import noria.model.Action
import noria.model.ActionBuilder
import noria.model.ActionRegistrar

fun ContributionScope.actions(body: ActionRegistrar.() -> Unit) =
  ActionRegistrar { id, title, builder -> register(Action(id, title, builder)) }.body()

fun ActionBuilder.allowSupervisor() {
  supervisorAllowed = true
}
