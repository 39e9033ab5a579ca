package app.callback

/**
 * A configurator of the capture requests a camera app makes, kept under
 * [CaptureRequestOptions.captureRequestOption].
 */
interface InitConfig
