package com.obvizo.v2.core.widgets.content.articles.loaders

import com.obvizo.v2.core.common.cell_parameters.UniversalUIParameters

/** The values the condensed articles widget sets on its cells (none beyond the settings). */
class WidgetLoaderArticleCondensedUiParams : UniversalUIParameters.UniversalUIParametersCustomValues

/** The values the enriched articles widget sets on its cells (none beyond the settings). */
class WidgetLoaderArticleEnrichedUiParams : UniversalUIParameters.UniversalUIParametersCustomValues
