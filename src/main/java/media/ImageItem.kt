package media

/** An image on the device: the path of its file. */
class ImageItem(val photo: String?)
