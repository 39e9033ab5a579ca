/* Stand-in for an outside library's marker of its pluggable components; it declares no member. */
package common

interface Component
