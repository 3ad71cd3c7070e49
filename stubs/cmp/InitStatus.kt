/* Stand-in for the consent-management SDK's initialisation status (see CmpProvider). */
package cmp

class InitStatus {
    enum class State { NOT_INITIALISED, INITIALISED }
}
