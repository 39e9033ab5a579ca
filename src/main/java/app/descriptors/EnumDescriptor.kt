package app.descriptors

/**
 * Describes an enum for serialization: its label and, for each constant in ordinal order, its
 * name and the descriptor of its element.
 */
class EnumDescriptor(
  val label: String,
  val names: List<String> = emptyList(),
  private val elements: List<EnumDescriptor> = emptyList(),
) {
  fun describe(index: Int): EnumDescriptor = elements[index]
}
