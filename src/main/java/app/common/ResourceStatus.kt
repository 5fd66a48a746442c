package app.common

enum class ResourceStatus { LOADING, SUCCESS, ERROR }
