/*
 * Stand-in for the consent-management platform's SDK (Didomi): it initialises at once and has no
 * consent screens of its own.
 */
package wf

import te.InitStatus

object CmpProvider {
    fun state(): InitStatus.State = InitStatus.State.INITIALISED
}
