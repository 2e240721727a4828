-- The prepay page of the platform stand-in.
local W, H = screen.width, screen.height
local panel = ui.createScrollPanel(0, 0, W, H - 22, 6)
panel:setBGColor(0x003A80)
panel:addComponent(ui.createImageText(W - 16, "充值 Prepay"))
panel:addComponent(ui.createImageText(W - 16, "本服务需要预付费。"))
panel:update()

function paint(g) panel:paintAllComponents(g) end
