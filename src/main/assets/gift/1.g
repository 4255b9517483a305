SVGA placeholder: gift 1 (the real animations are not in this repository)
