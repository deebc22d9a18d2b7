// Stand-in name for Guava's com.google.common.base.Preconditions, as CallRequest.kt calls it.
package checks

typealias Checks = com.google.common.base.Preconditions
