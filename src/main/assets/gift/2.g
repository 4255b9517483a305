SVGA placeholder: gift 2 (the real animations are not in this repository)
