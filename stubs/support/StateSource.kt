// Stand-in for an unidentified library type: the receiver that CallRequest.kt's launchUndispatched hands to its block.
package support

interface StateSource
