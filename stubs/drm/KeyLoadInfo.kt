// Stand-in for the details of a DRM key load: the session's state.
package drm

class KeyLoadInfo(val state: Int)
