// While touched, each triangle samples the lock image at its one second coordinate (the
// pixelation), shaded by the falloff around the touch point.
precision mediump float;
uniform sampler2D uTexture;
uniform float uAlpha;
uniform float uTouch;
varying vec2 vTexCoord;
varying vec2 vTexCoord2;
varying float vFalloff;

void main() {
    vec4 color;
    if (uTouch > 0.5) {
        color = texture2D(uTexture, vTexCoord2);
        color.rgb *= vFalloff;
    } else {
        color = texture2D(uTexture, vTexCoord);
    }
    gl_FragColor = color * uAlpha;
}
