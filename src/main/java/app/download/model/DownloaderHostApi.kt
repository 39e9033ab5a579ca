package app.download.model

/**
 * The plugin's host API, whose calls arrive on the YoutubeDLApi channels and are routed by
 * ApiMessageHandler.
 */
interface DownloaderHostApi
