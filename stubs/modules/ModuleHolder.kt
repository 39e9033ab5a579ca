// Stand-in for a Firebase module that holds its current settings.
package modules

class ModuleHolder(var settings: Any?)
