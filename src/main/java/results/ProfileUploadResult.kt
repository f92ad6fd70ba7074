package results

/** An uploaded profile photo: its path in storage, as users/{uid}/photo holds it. */
class ProfileUploadResult(val photo: String)
