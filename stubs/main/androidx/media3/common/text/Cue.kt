// Stand-in for media3's subtitle cue types (plain, empty).
package androidx.media3.common.text

class Cue
class CueGroup
