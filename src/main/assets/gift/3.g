SVGA placeholder: gift 3 (the real animations are not in this repository)
