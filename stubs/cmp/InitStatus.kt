/* Stand-in for the consent-management SDK's initialisation status (see CmpProvider). */
package te

class InitStatus {
    enum class State { NOT_INITIALISED, INITIALISED }
}
