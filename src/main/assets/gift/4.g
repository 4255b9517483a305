SVGA placeholder: gift 4 (the real animations are not in this repository)
