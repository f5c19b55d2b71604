/*
 * Retrofit API whose single request fetches the games data file as a Result.
 */
package com.pribevel.network

import com.pribevel.network.model.response.GamesResponse
import retrofit2.http.GET

interface GameDataService {
    @GET("games/data/games_data.json")
    suspend fun fetchGames(): Result<GamesResponse>
}
