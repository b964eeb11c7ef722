// The lock mesh: positions through uMVPMatrix, both texture coordinates through uTexMatrix.
uniform mat4 uMVPMatrix;
uniform mat4 uTexMatrix;
attribute vec4 aPosition;
attribute vec2 aTexCoord;
attribute vec2 aTexCoord2;
attribute float aUserAttrib;
varying vec2 vTexCoord;
varying vec2 vTexCoord2;
varying float vFalloff;

void main() {
    gl_Position = uMVPMatrix * aPosition;
    vTexCoord = (uTexMatrix * vec4(aTexCoord, 0.0, 1.0)).xy;
    vTexCoord2 = (uTexMatrix * vec4(aTexCoord2, 0.0, 1.0)).xy;
    vFalloff = aUserAttrib;
}
