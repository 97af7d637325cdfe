package loading

/** What one load delivered. */
class LoadData

/** Where and when one load ran. */
class LoadInfo
