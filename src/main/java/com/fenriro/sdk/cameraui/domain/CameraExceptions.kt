package com.fenriro.sdk.cameraui.domain

/** No room left on the device for another photo. */
class TakePhotoNoSpaceException : Exception()

/** The recording time of the session is used up, so no photo clip fits. */
class TakePhotoNoTimeException : Exception()

/** The chosen green screen background is a video the effect cannot play. */
class BgEffectVideoException : Exception()
