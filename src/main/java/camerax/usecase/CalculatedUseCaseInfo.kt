/*
 * Holds one computed set of camera use case data: the app's use cases, the camera use cases split
 * into those to attach, keep and detach, optional stream sharing and extension placeholders,
 * per-use-case configs, and the primary and optional secondary stream spec results.
 */
package camerax.usecase

import app.runner.PlaceholderForExtensions
import streamsharing.StreamSharing

data class CalculatedUseCaseInfo(
    val appUseCases: LinkedHashSet<UseCase>,
    val cameraUseCases: ArrayList<UseCase>,
    val cameraUseCasesToAttach: ArrayList<UseCase>,
    val cameraUseCasesToKeep: ArrayList<UseCase>,
    val cameraUseCasesToDetach: ArrayList<UseCase>,
    val streamSharing: StreamSharing?,
    val placeholderForExtensions: PlaceholderForExtensions?,
    val useCaseConfigs: HashMap<UseCase, UseCaseConfig<*>>,
    val primaryStreamSpecResult: SendCallback<StreamSpecQueryResult>,
    val secondaryStreamSpecResult: SendCallback<StreamSpecQueryResult>?,
)
