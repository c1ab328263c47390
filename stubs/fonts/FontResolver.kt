// Stand-in for Compose's FontFamily.Resolver; only its identity matters to the min-lines cache.
package fonts

interface FontResolver
