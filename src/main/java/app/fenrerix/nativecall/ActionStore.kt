package app.fenrerix.nativecall

// The call-state store is IncomingCallNotifier's companion; callers name it ActionStore.
typealias ActionStore = IncomingCallNotifier.Companion
