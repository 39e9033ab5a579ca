/*
 * Stand-in for the google_mlkit_text_recognition Flutter plugin (not served on Maven Central),
 * under the short member names the tree calls. a: a recognised text goes back to Dart as the
 * plugin's map, the whole text under "text" and one map a block under "blocks". c: the success
 * listener hands the task's result to the plugin's callback.
 */
package com.google_mlkit_text_recognition

import config.InitConfig
import io.flutter.plugin.common.MethodChannel

class TextRecognizer {
    companion object {
        @JvmStatic
        fun a(result: MethodChannel.Result, recognizer: TextRecognizer, text: InitConfig) {
            result.success(mapOf("text" to text.text, "blocks" to text.blocks.map { mapOf("text" to it) }))
        }

        @JvmStatic
        fun c(callback: (Any?) -> Any?, value: Any?) {
            callback(value)
        }
    }
}
