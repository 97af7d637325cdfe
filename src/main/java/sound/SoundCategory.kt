package sound

typealias SoundCategory = mivilin.model.NoiseVariant
