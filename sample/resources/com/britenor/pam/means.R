# Cross-coordinate script: each value replaced by the mean over the coordinates.
mean_values <- function(x) rep(mean(x, na.rm = TRUE), length(x))
