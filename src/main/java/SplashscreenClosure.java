/**
 * Empty marker interface with no methods or constants.
 */
interface SplashscreenClosure {}
