/*
 * Stand-in for ML Kit's recognised text (com.google.mlkit, not served on Maven Central): the whole
 * text and the text of each block, in reading order.
 */
package config

class InitConfig(val text: String, val blocks: List<String>)
